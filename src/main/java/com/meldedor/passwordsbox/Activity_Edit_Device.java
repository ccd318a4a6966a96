/*
 * Edits or deletes one device record stored in the default SharedPreferences under numbered keys
 * such as NAME_n and PHONE_n, where n is Devcode + 1. The key for the record fields comes from
 * decoding HashKey with mCrypto, and the stored name and phone are decoded into the two edit
 * fields. Save encodes the edited text back into the same keys. Delete shifts every later record
 * down one slot, blanks the last slot and the device's pattern entries, and decrements
 * total_Devices. Both paths then call myFileWork.writeFileContent and return to BaseActivity
 * through onBackPressed.
 */
package com.meldedor.passwordsbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class Activity_Edit_Device extends AppCompatActivity {

    // **************** EDIT WINDOW *****************
    // requisites

    MyToolbarControl style_control;

    private String currentPass;
    private Crypto mCrypto;

    private FileWork myFileWork;

    /**
     * Passed to mCrypto.Decoder as the second argument when HashKey is decoded.
     */
    static private String justWord = "Data format is not correct";

    /**
     * Key prefixes for per-slot entries: ALIAS builds the PHONE_n keys holding the second field,
     * and id builds the Device_n_id keys holding each slot's local id.
     */
    final private String
            ALIAS = "PHONE",
            PASSW = "PASSWORD",
            NAME = "NAME",
            id = "Device_";

    SharedPreferences myPreferences;
    SharedPreferences.Editor myEditor;

    EditText MyeditText1, MyeditText2;

    //------------------- Buttons
    Button btnSave, btnCancel, btnDelete;
    // delete dialog
    AlertDialog.Builder myDeleteDialog;

    //===================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme and locale are taken from preferences before super.onCreate so the layout inflates
        // with them.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this); // init application preferences;

        // style controls ======================
        String current_theme = myPreferences.getString("current_theme", "");
        if (current_theme.equals("")) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.My_DarkTheme);
        }
        // =====================================
        // set language by pre_saved resource
        String cur_lang = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        Locale locale = new Locale(cur_lang);
        Locale.setDefault(locale);
        Configuration config_ln = new Configuration();
        config_ln.locale = locale;
        // updating config
        getBaseContext().getResources().updateConfiguration(config_ln, null);
        //=========================================================================================================
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__edit__device);
        myEditor = myPreferences.edit();

        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);
        btnDelete = findViewById(R.id.btnDelete);

        // Devcode is offset by one to get the slot number used in keys: Devcode 2 edits NAME_3 and
        // PHONE_3, and a missing Devcode gives slot 1.
        final int device_number_int = myPreferences.getInt("Devcode", 0) + 1;
        final String device_number = String.valueOf(device_number_int);

        mCrypto = new Crypto(this);
       // decode passw
        String pass_saved;
        // HashKey is trimmed before decoding; the result is the key used for every field read or
        // written below.
        pass_saved = myPreferences.getString("HashKey", "").trim();
        final String currentPass = mCrypto.Decoder(pass_saved, justWord);

       // =================
        String name = myPreferences.getString(NAME + "_" + device_number, "");
        String phone = myPreferences.getString(ALIAS + "_" + device_number, "");
        String password = myPreferences.getString(PASSW + "_" + device_number, "");

        // decode
        name = mCrypto.Decoder(name, currentPass);
        phone = mCrypto.Decoder(phone, currentPass);

        MyeditText1 = findViewById(R.id.editText_1);
        MyeditText2 = findViewById(R.id.editText_2);
        MyeditText1.setText(name);
        MyeditText2.setText(phone);
        // Focus starts on the name field.
        MyeditText1.requestFocus();
       // General toolbar ++
        Toolbar myToolbar = findViewById(R.id.toolbar4);
        // init files class

        myFileWork = new FileWork(getApplicationContext(), this);

        btnCancel.setOnClickListener(new View.OnClickListener() {//btnCancel_edit
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each field is encoded with currentPass and applied separately; only the name and phone
        // keys change, and PASSWORD_n is left as stored.
        btnSave.setOnClickListener(new View.OnClickListener() {//btnSave_edit
            @Override
            public void onClick(View v) {
                // name
                myPreferences.edit().putString(NAME + "_" + device_number,
                        mCrypto.Encoder(MyeditText1.getText().toString(), currentPass)).apply();
                // phone
                myPreferences.edit().putString(ALIAS + "_" + device_number,
                        mCrypto.Encoder(MyeditText2.getText().toString(), currentPass)).apply();
                // write to file == main file
                myFileWork.writeFileContent();

                onBackPressed();
            }
        });
        //===============================================================
        btnDelete.setOnClickListener(new View.OnClickListener() {//btnDelete
            @Override
            public void onClick(View v) {
                // myDeleteDialog is built further down in onCreate, which finishes before any
                // click can reach this listener.
                myDeleteDialog.show();
            }
        });

        //===============================================================
        myDeleteDialog = new AlertDialog.Builder(this);
        myDeleteDialog.setTitle(R.string.delete_dialog_title); // set title
        myDeleteDialog.setMessage(R.string.delete_device_dialog_message);
        // if ok is chosen
        myDeleteDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The slot's local id is read before the shift below overwrites Device_n_id for
                // this slot.
                String device_local_id = myPreferences.getString(id + device_number + "_" + "id", "");
                // get total Devices
                int total_devs = myPreferences.getInt("total_Devices", 0);
                // Patterns are keyed by the local id, not the slot, so their count is read here
                // while the id is still known.
                int total_patt = myPreferences.getInt("device_" + device_local_id + "_patterns_" + "total_items",0);
                // shift the following devices one place down
                for (int i = device_number_int; i < total_devs; i++) {
                    String name_to_recover = myPreferences.getString(NAME + "_" + (i + 1), "");
                    String alias_to_recover = myPreferences.getString(ALIAS + "_" + (i + 1), "");
                    String password_to_recover = myPreferences.getString(PASSW + "_" + (i + 1), "");
                    // reserv1
                    String reserve1_id = "RESERV_"+ (i + 1)+"_"+"1";
                    String reserve2_id = "RESERV_"+ (i + 1)+"_"+"2";

                    String reserve1_text = myPreferences.getString(reserve1_id,"");
                    String reserve2_text = myPreferences.getString(reserve2_id,"");

                    String localID = myPreferences.getString(id + (i + 1) + "_" + "id", "");
                    // to current place
                    myEditor.putString(NAME + "_" + i, name_to_recover);
                    myEditor.putString(ALIAS + "_" + i, alias_to_recover);
                    myEditor.putString(PASSW + "_" + i, password_to_recover);
                    myEditor.putString("RESERV_"+ i+"_"+"1",reserve1_text);
                    myEditor.putString("RESERV_"+ i+"_"+"2",reserve2_text);
                    // id renaming
                    myEditor.putString(id + i + "_" + "id", localID);
                    myEditor.commit();

                }
                //=====================================================================================
                //reset last device
                myEditor.putString(NAME + "_" + total_devs, "");
                myEditor.putString(ALIAS + "_" + total_devs, "");
                myEditor.putString(PASSW + "_" + total_devs, "");
                myEditor.putBoolean("DEVICE_" + total_devs, false);
                myEditor.commit();
                // ******************* reset patterns of devices***********
                // key pattern ========pre_string===================
                String key_pattern = "device_" + device_local_id + "_patterns";
                // Each pattern's parts, stored under suffixes _0 to _4 (the password in _4), are
                // blanked for indices 0 through total_patt - 1.
                for (int i = 0; i < total_patt; i++) {


                    myEditor.putString(key_pattern + "_" + i + "_" + "0", "");
                    myEditor.putString(key_pattern + "_" + i + "_" + "1", "");
                    myEditor.putString(key_pattern + "_" + i + "_" + "2", "");
                    myEditor.putString(key_pattern + "_" + i + "_" + "3", "");
                    myEditor.putString(key_pattern + "_" + i + "_" + "4", "");
                    myEditor.commit();
                }
                // *******************************************************
                myEditor.putBoolean("Device_" + device_local_id + "_" + "id" + "_present", false); // reset device_id
                myEditor.putInt("device_" + device_local_id + "_patterns_" + "total_items", 0); // reset total patterns
                myEditor.putInt("total_Devices", (total_devs - 1)); // correct total items
                myEditor.commit(); // save

                // update the main file
                myFileWork.writeFileContent();
                onBackPressed();
            }
        });
        // if cancel is pressed
        myDeleteDialog.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns to the base activity.
     */
    @Override
    public void onBackPressed() {
        // base_changed is set on every exit, including Cancel, so the caller is flagged even when
        // nothing was saved.
        myEditor.putBoolean("base_changed",true);
        myEditor.apply();
        //---------------
        Intent myIntent = new Intent(this, BaseActivity.class);
        startActivity(myIntent);
        finish();

    }
}
