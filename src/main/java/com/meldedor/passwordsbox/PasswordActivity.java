/*
 * Sets the app's master password for the first time or replaces an existing one. onCreate applies
 * the stored theme and language, finds the views, and picks the mode from whether the "PAROLE"
 * preference is empty. The confirm button's listener validates the fields and compares the two new
 * entries; when changing, it also checks the old password against the stored value before calling
 * savePassword. savePassword writes "PAROLE" and "HashKey" from mCrypto.Encoder, optionally stores
 * a keystore-encrypted copy under KEY_PASSWORD, and asks mCrypto to re-encrypt data from the old
 * password to the new one. Back and Home lead to ActivitySettings only once "PAROLE" exists, while
 * first setup ends in BackupActivity instead.
 */
package com.meldedor.passwordsbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class PasswordActivity extends AppCompatActivity {

    private static int passwordMaxLength = 32;

    /**
     * Preference key for the copy of the password produced by Utils.encryptString; savePassword
     * writes it only when the fingerprint sensor state is READY.
     */
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    /**
     * Fixed text passed to mCrypto.Encoder together with the password; the result is stored as
     * "PAROLE" and is what a typed old password is compared against.
     */
    private static String checkingText = "JDHGY55TBV5F3KDNG8TKN4BBNGYEB2UIHGRSJUOP";
    /**
     * Passed with the password to mCrypto.Encoder to produce the value saved under "HashKey".
     */
    private static String justWord = "Data format is not correct";

    private Button btnPassComf;
    private Context context;
    private EditText editText_pass_1;
    private EditText editText_pass_2;
    private EditText editTextOld;
    private TextView oldPassText;
    private MyToolbarControl style_control;
    private MyToolbarControl ToolbarControl;
    /**
     * True when onCreate found no stored "PAROLE"; it skips validation of the hidden old-password
     * field and makes a successful save open the backup-recovery dialog.
     */
    private boolean first_start;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private Crypto mCrypto;
    private FileWork myFileWork;
    Intent Backupactivity;
    /**
     * Kept as a field so the cancel listener can show the same builder's dialog again.
     */
    AlertDialog.Builder myRecoveryDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //----onCreate---------
        myPreferences = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this);
        myEditor = myPreferences.edit();
        // The theme must be set before super.onCreate and setContentView to apply to this screen;
        // an empty "current_theme" selects AppTheme and any other value selects the dark theme.
        if (myPreferences.getString("current_theme", "").equals("")) {//First run after installation
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.My_DarkTheme);
        }

        // The locale is pushed into the base context's resources before setContentView, so the
        // layout inflates with strings for the saved language.
        String newlang = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        Locale locale = new Locale(newlang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        Toolbar toolbar_password_change = findViewById(R.id.toolbar_passw);
        setSupportActionBar(toolbar_password_change);
        toolbar_password_change.setTitle(R.string.password_change);
        btnPassComf = findViewById(R.id.btnPassComf);
        editText_pass_1 = findViewById(R.id.editText_pass_1);
        editText_pass_2 = findViewById(R.id.editText_pass_2);
        editTextOld = findViewById(R.id.editTextOld);
        oldPassText = findViewById(R.id.textViewOldPass);
        Backupactivity = new Intent(PasswordActivity.this, BackupActivity.class);
        mCrypto = new Crypto(PasswordActivity.this);
        context = this.getApplicationContext();
        myFileWork = new FileWork(context, PasswordActivity.this);

        // With no password stored, the old-password field is hidden, titles switch to first-setup
        // texts, both encryption switches are reset to false and "green" is written as the theme;
        // setTheme has already run, so that value only affects screens created later.
        if (myPreferences.getString("PAROLE", "").equals("")) {//If password is not set
            editTextOld.setVisibility(View.INVISIBLE);
            oldPassText.setText(R.string.password_start);
            toolbar_password_change.setTitle(R.string.password_text);
            myEditor.putBoolean("switch_logins_state", false); // Logins and Passwords encryption state. Set to Unencrypted, since password is not set.
            myEditor.putBoolean("switch_passwords_state", false);
            myEditor.putString("current_theme", "green"); //Reset theme
            myEditor.apply();
            first_start = true;
        } else {
            first_start = false;
        }


        btnPassComf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All three checks run even after one fails, so every badly formatted field shows
                // its error at the same time.
                boolean checkOK = true;
                if (!mCrypto.passwordCorrectionCheck(editText_pass_1.getText().toString())) {
                    editText_pass_1.setError(getResources().getString(R.string.incorrectPasswordFormat));
                    checkOK = false;
                }
                if (!mCrypto.passwordCorrectionCheck(editText_pass_2.getText().toString())) {
                    editText_pass_2.setError(getResources().getString(R.string.incorrectPasswordFormat));
                    checkOK = false;
                }
                // The old password is checked only when changing, because on first start its field
                // is invisible and cannot be filled.
                if (!first_start && !mCrypto.passwordCorrectionCheck(editTextOld.getText().toString())) {
                    editTextOld.setError(getResources().getString(R.string.incorrectPasswordFormat));
                    checkOK = false;
                }

                if (!checkOK) return;


//----------------------------------------------------------------------------------------
                if (myPreferences.getString("PAROLE", "").length() < 1) {//Saving new password
                    if (editText_pass_1.getText().toString().equals(editText_pass_2.getText().toString())) {//Success
                        savePassword(editText_pass_1.getText().toString());
                        Toast.makeText(PasswordActivity.this, R.string.passw_saved, Toast.LENGTH_SHORT).show();
                        // After the first save, a dialog asks whether to restore from a backup;
                        // both buttons open BackupActivity with an "Action" extra of "exist" or
                        // "new" and finish this screen.
                        if (first_start) {//------------Restoring from backup-------------//
                            // An empty theme preference picks the white dialog style, and any
                            // other value picks the dark one.
                            if (myPreferences.getString("current_theme", "").equals("")) {
                                myRecoveryDialog = new AlertDialog.Builder(PasswordActivity.this, R.style.MyDialog_white);
                            } else {
                                myRecoveryDialog = new AlertDialog.Builder(PasswordActivity.this, R.style.MyDialog_dark);
                            }
                            myRecoveryDialog.setTitle(R.string.recoveryDialog);
                            myRecoveryDialog.setMessage(R.string.backup_found);
                            myRecoveryDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Backupactivity.putExtra("Action", "exist");
                                    startActivity(Backupactivity);
                                    PasswordActivity.this.finish();
                                }
                            });
                            myRecoveryDialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    first_start = false;
                                    Backupactivity.putExtra("Action", "new");
                                    startActivity(Backupactivity);
                                    PasswordActivity.this.finish();
                                }
                            });
                            // Cancelling, for example with Back or a touch outside, shows the
                            // dialog again, so the user has to choose one of the two buttons.
                            myRecoveryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    myRecoveryDialog.show();
                                }
                            });
                            myRecoveryDialog.show();//-------------------------------------------//
                        }
                    } else {
                        Toast toast = Toast.makeText(PasswordActivity.this, R.string.passw_not_match, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {//Saving NEW password instead of the old one
                    if (editText_pass_1.getText().toString().equals(editText_pass_2.getText().toString())) {//Success
                        // The old password is verified by encoding the fixed checking text with it
                        // and comparing the result to the stored "PAROLE", both trimmed; a wrong
                        // old password shows the same not-match toast as two differing new
                        // entries.
                        if (myPreferences.getString("PAROLE", "").trim().equals(mCrypto.Encoder(checkingText, editTextOld.getText().toString()).trim())) { // Success
                            Toast.makeText(PasswordActivity.this, R.string.passw_saved, Toast.LENGTH_SHORT).show();
                            // savePassword runs before onBackPressed because onBackPressed
                            // navigates only when "PAROLE" is non-empty; here it is, so the user
                            // lands in ActivitySettings and this activity finishes.
                            savePassword(editText_pass_1.getText().toString());
                            onBackPressed();//change to setting
                        } else {
                            Toast toast = Toast.makeText(PasswordActivity.this, R.string.passw_not_match, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }

                    } else {
                        Toast toast = Toast.makeText(PasswordActivity.this, R.string.passw_not_match, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                }
            }// end of onclick
            //--------------------------------------------------
        });
    }
//---onCreate End-----------------------------------------------------------------------

    private void savePassword(String thePassword) {
        // The keystore copy is attempted only when a sensor is present, the lock screen is secure
        // and a fingerprint is enrolled; encryptString returns null when any key store step fails.
        if (Utils.checkSensorState(this) == Utils.SensorState.READY) {
            String encryptedPassword = Utils.encryptString(thePassword);
            myPreferences.edit().putString(KEY_PASSWORD, encryptedPassword).apply();
        }
        // "PAROLE" is overwritten on every save; its non-emptiness is the "password set" test used
        // throughout this class, and its value is what the change path compares against.
        myPreferences.edit().putString("PAROLE", mCrypto.Encoder(checkingText, thePassword)).apply();//Saving encoded checking text
        myPreferences.edit().putString("HashKey", mCrypto.Encoder(thePassword, justWord)).apply();//Saving Hash key
        // Takes both passwords from the fields, not from thePassword; the old one is whatever
        // editTextOld holds, which the user cannot type into on first start because the field is
        // invisible.
        mCrypto.reEncryptDatas(editTextOld.getText().toString(), editText_pass_1.getText().toString());
        myFileWork.writeFileContent();
    }


    @Override
    public void onBackPressed() {
        // super is never called, so while no password is set Back does nothing and the user cannot
        // leave before saving one; otherwise it always opens ActivitySettings instead of returning
        // to the previous screen.
        if (!myPreferences.getString("PAROLE", "").equals("")) {// If password already set
            startActivity(new Intent(PasswordActivity.this, ActivitySettings.class));
            PasswordActivity.this.finish();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed only when a password exists; super is still called
        // for every item, including Home.
        if (item.getItemId() == android.R.id.home) {
            if (!myPreferences.getString("PAROLE", "").equals("")) {// If password already set
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);


    }
}
