/*
 * Runs a fingerprint check through FingerprintManager and, when a finger is accepted, uses the
 * cipher that the accepted finger unlocked to decrypt the password stored under
 * MainActivity.KEY_PASSWORD. The decrypted text goes to the IAuthenticateListener. Each startAuth
 * makes a fresh CancellationSignal, and cancel stops only the check begun by the latest startAuth.
 */
package com.meldedor.passwordsbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final SharedPreferences myPreferences;
    private final IAuthenticateListener mListener;
    private CancellationSignal mCancellationSignal;

    public FingerprintHandler(Context context, SharedPreferences preferences, IAuthenticateListener listener) {
        this.myPreferences = preferences;
        this.mListener = listener;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        mCancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    public void cancel() {
        // Before any startAuth there is no signal, so cancel then does nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The cipher of the result was unlocked by the finger; it decrypts the stored password.
        String pass = Utils.decryptString(myPreferences.getString(MainActivity.KEY_PASSWORD, ""),
                result.getCryptoObject().getCipher());
        mListener.onAuthenticate(pass);
    }
}
