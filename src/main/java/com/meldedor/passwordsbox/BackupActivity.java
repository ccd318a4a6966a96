/*
 * Lets the user choose where the encrypted password backup lives and restore entries from an
 * existing backup, using the system document pickers. onCreate applies the saved theme and
 * language, then acts on the launching intent's "Action" extra: "new" asks for a new backup file,
 * "exist" opens a picker for a file to restore, and "default" either asks for a file or shows the
 * path already stored under "BackupFileUri". Picker results return to onActivityResult, keyed by
 * request code. Creating a file stores its URI in preferences, writes the current data through
 * FileWork and, on a first start, moves on to BaseActivity. Restoring needs a picked file and a
 * password that Crypto accepts before FileWork reads it.
 */
package com.meldedor.passwordsbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.Locale;

public class BackupActivity extends AppCompatActivity {

    private Button btnLoadFile, btnBrowse, btnSaveFile;
    private TextView backUpText;
    private EditText pathLoadText, filePasswordText;
    private Crypto mCrypto;
    private Uri fileLoadUri = null;
    private FileWork myFileWork;
    private Intent intentBase;
    /**
     * first_start decides whether a finished file creation continues to BaseActivity. It is set by
     * the "new" and "exist" starts, and by onResume while no backup URI is stored.
     */
    private boolean first_start = false, exist_action = false;

    /**
     * These codes tell onActivityResult which picker a result belongs to, so they only need to
     * differ from each other.
     */
    private static final int CREATE_REQUEST_CODE = 40, OPEN_REQUEST_CODE = 41, SAVE_REQUEST_CODE = 42;

    private SharedPreferences myPreferences;
    /**
     * myFileDialog is built once in onCreate and reused by several paths; its OK button launches
     * the create-document picker.
     */
    AlertDialog.Builder myFileDialog, myRecoveryDialog;

    private MyToolbarControl style_control, ToolbarControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // get current theme

        if (myPreferences.getString("current_theme", "").equals("")) {

            setTheme(R.style.AppTheme);

        } else {

            setTheme(R.style.My_DarkTheme);

        }

        // language settings

        String my_lang = myPreferences.getString("current_language",myPreferences.getString("system_language_code", ""));
        Locale locale = new Locale(my_lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = findViewById(R.id.toolbar_backup);
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.backup);

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        btnLoadFile = findViewById(R.id.btn_LoadFile);
        btnSaveFile = findViewById(R.id.btn_savefile);
        btnBrowse = findViewById(R.id.btn_Browse);

        pathLoadText = findViewById(R.id.editTextFilePatthLoad);

        filePasswordText = findViewById(R.id.editTextLoadFilePassword);

        backUpText = findViewById(R.id.textView10);

        myFileWork = new FileWork(getApplicationContext(), this);

        mCrypto = new Crypto(this);

        intentBase = new Intent(this, BaseActivity.class);

        // The dialog style follows the same theme rule as the activity.
        if (myPreferences.getString("current_theme", "").equals("")) {

            myFileDialog = new AlertDialog.Builder(this, R.style.MyDialog_white);

        } else {

            myFileDialog = new AlertDialog.Builder(this, R.style.MyDialog_dark);

        }

        myFileDialog.setTitle(R.string.recoveryDialog);
        myFileDialog.setMessage(R.string.choice_place);

        myFileDialog.setPositiveButton(R.string.button_ok_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        newFile(btnSaveFile);
                    }
                });

        Intent intent = getIntent();

        // Every caller must put an "Action" extra in the intent, since its value is dereferenced
        // directly. With "new", the user is asked to create a backup file right away.
        if (intent.getStringExtra("Action").equals("new")) {

            first_start = true;
            myFileDialog.show();

        }

        // "exist" marks a first start and goes straight to the picker for a file to restore.
        if (intent.getStringExtra("Action").equals("exist")) {

            first_start = true;
            exist_action = true;
            openFile(btnBrowse);
        }

        // "default" reuses a stored backup location when one exists and only shows its path;
        // otherwise the user is asked to create one.
        if (intent.getStringExtra("Action").equals("default")) {

            if (myPreferences.getString("BackupFileUri", "").equals("")) {

                myFileDialog.show();



            } else {

                Uri getStringBackupFile = Uri.parse(myPreferences.getString("BackupFileUri", ""));

                backUpText.setText(getStringBackupFile.getPath());
            }
        }

        btnLoadFile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.press_animation);
                v.startAnimation(myFadeInAnimation);

                    // The path field is filled from a picker result, so a text longer than five
                    // characters is required before loading. An empty field (length 0) shows the
                    // browse hint instead.
                    if (pathLoadText.getText().toString().length() > 5) {
                        // When Crypto rejects the password, nothing further happens in this
                        // listener.
                        if (mCrypto.passwordCorrectionCheck(filePasswordText.getText().toString())) {

                            try {

                                // readFileContent receives the picked URI and the typed password,
                                // and only a true result continues. An IOException shows a toast,
                                // while a false result does nothing here.
                                if (myFileWork.readFileContent(fileLoadUri, filePasswordText.getText().toString())) {

                                    // After a successful read the data still needs a backup
                                    // target. With none stored, the create dialog is shown;
                                    // otherwise the data is written to the stored file and the app
                                    // moves to BaseActivity, closing this screen.
                                    if (myPreferences.getString("BackupFileUri","").equals("")) {

                                        myFileDialog.show();

                                    } else {

                                        myFileWork.writeFileContent();

                                        startActivity(intentBase);
                                        finish();

                                        }


                                }
                            } catch (IOException e) {
                                Toast.makeText(getApplicationContext(), "File read error", Toast.LENGTH_LONG).show();

                            }
                        }
                    } else {

                        Toast.makeText(getApplicationContext(), R.string.browse_file, Toast.LENGTH_LONG).show();
                    }

            }
        });

        btnSaveFile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.press_animation);
                v.startAnimation(myFadeInAnimation);

               myFileDialog.show();

            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.press_animation);
                v.startAnimation(myFadeInAnimation);

                    openFile(btnBrowse);

                }
        });

    }

    /**
     * Opens the system create-document picker with "passbackup.txt" as the suggested name. The
     * result arrives in onActivityResult under CREATE_REQUEST_CODE, and the view argument is not
     * read.
     */
    public void newFile(View view) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "passbackup.txt");



        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        startActivityForResult(intent, CREATE_REQUEST_CODE);
    }

    public void saveFile(View view) {

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");

            startActivityForResult(intent, SAVE_REQUEST_CODE);

    }

    /**
     * Uses a GET_CONTENT picker for the file to restore. The returned URI is kept only in
     * fileLoadUri, not in preferences.
     */
    public void openFile(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, OPEN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Any result other than RESULT_OK, such as a cancelled picker, is ignored.
        if(resultCode == RESULT_OK) {
            Uri currentUri = null;

            if (requestCode == CREATE_REQUEST_CODE) {

                if (resultData != null) {


                    currentUri = resultData.getData();

                    if (currentUri == null) {

                        Toast.makeText(getApplicationContext(), "File path is empty !!! Try again.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the read and write bits granted with the result are kept. Taking them
                    // as persistable lets the URI stored in "BackupFileUri" be opened again after
                    // the app restarts.
                    final int takeFlags = resultData.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    getContentResolver().takePersistableUriPermission(currentUri, takeFlags);

                    // getting item file uri from dialog

                    myPreferences.edit().putString("BackupFileUri", currentUri.toString()).apply();

                    backUpText.setText(currentUri.getPath());

                    // The current data is written into the new file immediately, so the chosen
                    // location starts out holding a backup.
                    myFileWork.writeFileContent();


                    // Only a first start continues to BaseActivity, with "App_start" set to
                    // "start". Otherwise the user stays here with the new path shown.
                    if (first_start) {

                        intentBase.putExtra("App_start", "start");

                        startActivity(intentBase);
                        finish();

                    }
                }

            } else if (requestCode == SAVE_REQUEST_CODE) {

                if (resultData != null) {

                    currentUri = resultData.getData();
                }
            } else if (requestCode == OPEN_REQUEST_CODE) {

                // getData may return null, and calling getPath on it throws a NullPointerException
                // that is caught to show a toast. Either way the password field is then focused
                // and flagged, prompting for the file's password.
                if (resultData != null) {
                    fileLoadUri = resultData.getData();

                    try {

                        pathLoadText.setText(fileLoadUri.getPath());

                    } catch (NullPointerException npe) {

                        Toast.makeText(getApplicationContext(), "File path is empty !!! Try again.", Toast.LENGTH_LONG).show();
                    }
                    filePasswordText.requestFocus();
                    filePasswordText.setError(getResources().getString(R.string.file_password));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.backup_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // While no backup location is stored, returning to the activity marks a first start, so a
        // later file creation leads on to BaseActivity.
        if (myPreferences.getString("BackupFileUri","").equals("")) {

            first_start = true;
        }
    }


    /**
     * Back always opens ActivitySettings and closes this screen, instead of returning to whatever
     * started it.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, ActivitySettings.class));
        finish();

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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id) {

            // The toolbar's up arrow behaves the same as back.
            case android.R.id.home:
                onBackPressed();

                break;

            case R.id.help:

                // The help dialog is rebuilt on each selection with the theme-matching style, and
                // its OK button only closes it.
                if (myPreferences.getString("current_theme", "").equals("")) {

                    myRecoveryDialog = new AlertDialog.Builder(this, R.style.MyDialog_white);

                } else {

                    myRecoveryDialog = new AlertDialog.Builder(this, R.style.MyDialog_dark);

                }

                myRecoveryDialog.setTitle(R.string.recoveryDialog);
                myRecoveryDialog.setMessage(R.string.backup_help);

                myRecoveryDialog.setPositiveButton(R.string.button_ok_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                myRecoveryDialog.show();

                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
