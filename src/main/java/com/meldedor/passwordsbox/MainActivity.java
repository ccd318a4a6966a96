/*
 * Lock screen that gates the app behind a master password. onCreate applies the saved theme and
 * language from default shared preferences before inflating the layout, then sends a user with no
 * stored "PAROLE" to PasswordActivity. A typed password goes through passwordCorrectionCheck, then
 * login, then passwordValidate, which decodes the stored "PAROLE" with it and compares the result
 * to checkingText; a match opens BaseActivity and finishes this screen. When the fingerprint
 * sensor is ready, the accepted password is stored encrypted under KEY_PASSWORD, and on later
 * resumes FingerprintHandler hands it back through onAuthenticate, which runs the same login path.
 */
package com.meldedor.passwordsbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements  IAuthenticateListener{
    EditText passwordText;
    Button button_ok;
    /**
     * passwordValidate accepts a password only when decoding the stored "PAROLE" with it yields
     * exactly this text.
     */
    public static  String checkingText = "JDHGY55TBV5F3KDNG8TKN4BBNGYEB2UIHGRSJUOP";
    private static int encriptionKeylength = 32;
    private static String justWord = "Data format is not correct";
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private FingerprintHandler mFingerprintHandler;
    /**
     * Preference key for the encrypted master password used by fingerprint unlock; if the key is
     * present at all, onResume starts the sensor.
     */
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    private Crypto mCrypto;

    // Overlay permission request code
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();

        // Any non-empty "current_theme" selects the dark style. setTheme has to run before
        // super.onCreate and setContentView, or the inflated views keep the default theme.
        if (myPreferences.getString("current_theme", "").equals("")){
           setTheme(R.style.AppTheme);
        }else{
            setTheme(R.style.My_DarkTheme); // night mode
        }
        // The system language is taken from the system resources, which the default locale set
        // below and on earlier starts does not change, so it holds the phone's own language.
        String appLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Saved on every start, so other screens can read the phone's language even after the app
        // switches to another one.
        myEditor.putString("system_language_code",appLanguage );
        myEditor.apply();
        // имеем стандартный язык телефона
        String current_language = myPreferences.getString("current_language",appLanguage );
        // Until a language is chosen, the phone's own language becomes the process default.
        Locale locale = new Locale(current_language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the base context's resources before setContentView makes the layout and later
        // getString calls resolve in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

//-----------------------------------------------------------------------------------------------
        // создаем намерение на открытие PasswordActivity
        final Intent i = new Intent(this, PasswordActivity.class);

        mCrypto = new Crypto(this);
//-----------------------------------------------------------------------------------------------

        button_ok = findViewById(R.id.button_ok);
        passwordText = findViewById(R.id.passwordText);

//-----------------------------------------------------------------------------------------------
        // Определяем НЕ запустился ли App первый раз
        if (!myPreferences.getBoolean("animation_update", false)){
           // Runs only once, guarded by "animation_update": list animation starts switched on, and
           // a user who later turns it off is not overridden on the next start.
           myEditor.putBoolean("switch_animation_state",true);
           myEditor.putBoolean("animation_update",true);
           myEditor.apply();
       }
//-----------------------------------------------------------------------------------------------
        if (myPreferences.getString("PAROLE", "").trim().equals("")) // не было пароля, создаем новый
        {
            // With no stored password the setup screen opens on top; this activity is not
            // finished, so it stays beneath it in the back stack.
            i.putExtra("App_start", "");
            startActivity(i);
        }

        passwordText.requestFocus();

       button_ok.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
            // passwordCorrectionCheck runs first; login then refuses empty input and
            // passwordValidate compares the decoded text, and either check can set the
            // wrong-password error.
            if (mCrypto.passwordCorrectionCheck(passwordText.getText().toString())) {
                   login();
               } else {
                  passwordText.setError(getResources().getString(R.string.wrong_password));
               }
           }
       });
    }


    private void passwordValidate() {
        String mdecript;
        // The typed text is the decoding key, so a wrong password decodes to something other than
        // checkingText.
        mdecript = mCrypto.Decoder(myPreferences.getString("PAROLE","").trim(),passwordText.getText().toString());
        if (checkingText.equals(mdecript))
        {
            // The typed password, just proven correct, is encrypted and kept only when the sensor
            // is READY, so a fingerprint can supply it later through onAuthenticate.
            if (Utils.checkSensorState(MainActivity.this) == Utils.SensorState.READY) {
                // Encryption of password
                String encryptedPassword = Utils.encryptString(passwordText.getText().toString());
                // Storing the encrypted password
                myPreferences.edit().putString(KEY_PASSWORD, encryptedPassword).apply();
            }


            Intent i = new Intent(this, BaseActivity.class);
            i.putExtra("App_start", "");

            // Ad SDK initialization starts only after a successful unlock; the listener is empty,
            // so nothing waits for it to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            startActivity(i);
            // Finishing removes the lock screen from the back stack, so Back from BaseActivity
            // does not return to it.
            finish();
        }else{
            passwordText.setError(getResources().getString(R.string.wrong_password));
        }
    }

    private void login(){
        if (passwordText.getText().toString().length() > 0){
            passwordValidate();
        } else {
            passwordText.setError("Password is empty");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint unlock is offered only after a password has once been accepted while the
        // sensor was ready.
        if (myPreferences.contains(KEY_PASSWORD)) {
            initSensor();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling in onPause frees the sensor; onResume builds a new handler each time the
        // activity returns.
        if (mFingerprintHandler != null) {
            mFingerprintHandler.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * This method initialises the Fingerprint sensor through the fingerprint manager.
     */
    private void initSensor() {
        // Authentication starts only when three things hold: the sensor is READY, Utils returns a
        // non-null CryptoObject, and a FingerprintManager exists, which getSystemService supplies
        // here only from API 23 (M).
        if (Utils.checkSensorState(this) == Utils.SensorState.READY) {
            FingerprintManager.CryptoObject cryptoObject = Utils.getCryptoObject();

            if (cryptoObject != null) {

                FingerprintManager fingerprintManager = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fingerprintManager = getSystemService(FingerprintManager.class);
                }
                mFingerprintHandler = new FingerprintHandler(this,myPreferences,this);

                if (fingerprintManager != null) {
                    mFingerprintHandler.startAuth(fingerprintManager, cryptoObject);
                }
            }
        }
    }


    @Override
   public void onAuthenticate(String pass) {
        // set password in the text
        passwordText.setText(pass);
        // The fingerprint path fills the field and goes straight to login, so it skips
        // passwordCorrectionCheck and relies on passwordValidate alone.
        login();
    }


}
