package com.meldedor.passwordsbox;

public interface IAuthenticateListener {

    /**
     * Receives the master password decrypted after an accepted fingerprint.
     */
    void onAuthenticate(String pass);
}
