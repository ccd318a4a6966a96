/*
 * Shows a form for adding a device record and stores it, encrypted, in the default shared
 * preferences. onCreate applies the saved theme and language, loads the layout, and decodes the
 * stored key that the create button later uses to encrypt the name and phone fields. The create
 * handler picks a free slot number, writes the record under the next sequential number, and leaves
 * through onBackPressed. onBackPressed flags the base as changed and always returns to
 * BaseActivity instead of the previous screen.
 */
package com.meldedor.passwordsbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class ActivityNewDevice extends AppCompatActivity {
    Button btnBack;
    Button btnCreate;
    String Device_id;
    private String currentPass;
    private Crypto mCrypto;
    private static String justWord = "Data format is not correct";
    private FileWork myFileWork;
    SharedPreferences.Editor myEditor;
    SharedPreferences myPreferences;
    MyToolbarControl style_control;
    EditText MyeditText1;
    EditText MyeditText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An empty or missing "current_theme" selects the light AppTheme; any other stored value
        // selects the dark theme.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = myPreferences.getString("current_theme", "");
        if (theme.equals("")) {
            setTheme(R.style.AppTheme);
        }else{
            setTheme(R.style.My_DarkTheme);
        }
        //----------------------------------------------------------------
        //Язык интерфейса
        //----------------------------------------------------------------
        String main_language = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        // The locale must be applied before super.onCreate and setContentView so the layout loads
        // strings in the chosen language; until one is chosen, the phone's language is used.
        Locale locale = new Locale(main_language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
        //----------------------------------------------------------------
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device);
        myEditor = myPreferences.edit();
        Toolbar toolbar = findViewById(R.id.toolbar5);

        btnBack = findViewById(R.id.btnBack);
        btnCreate = findViewById(R.id.btnCreate);
        mCrypto = new Crypto(this);
        // The stored "HashKey" is decoded with the fixed justWord, and the result becomes the key
        // for encrypting the fields of every record created on this screen.
        currentPass = mCrypto.Decoder(myPreferences.getString("HashKey", "").trim(), justWord);
        myFileWork = new FileWork(getApplicationContext(), this);
        MyeditText1 = findViewById(R.id.editText2);
        MyeditText2 = findViewById(R.id.editText3);
        MyeditText1.requestFocus();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first slot from 1 to 999 whose "Device_<i>_id_present" flag is unset,
                // even when the form then fails validation; if all are set, Device_id keeps its
                // earlier value.
                for (int i=1; i<1000; ++i) {
                    boolean id_present = myPreferences.getBoolean("Device_" + String.valueOf( i ) +"_id_present" , false);
                    if (!(id_present)) {
                        Device_id = String.valueOf( i );
                        break;
                    }
                }
                // Only the first field is required; an empty second field is still encrypted and
                // saved.
                if (MyeditText1.getText().length() < 1){
                    Toast.makeText(ActivityNewDevice.this, getString(R.string.fill_fields), Toast.LENGTH_LONG).show();
                }
                else{
                    // The record number is the count plus one, independent of the slot. Example:
                    // with total_Devices 3 and slots 1, 2 and 4 marked, Device_id is "3" and the
                    // record is 4, so NAME_4, PHONE_4, DEVICE_4 and Device_4_id="3" are written,
                    // slot 3 is marked and the total becomes 4.
                    int Total_Devices = myPreferences.getInt("total_Devices", 0);
                    int buff_id = Total_Devices + 1;
                    String id = String.valueOf(buff_id);
                    myPreferences.edit().putString("NAME_" + id, mCrypto.Encoder(MyeditText1.getText().toString(), currentPass)).apply();
                    myPreferences.edit().putString("PHONE_" + id, mCrypto.Encoder(MyeditText2.getText().toString(), currentPass)).apply();
                    myEditor.putBoolean("DEVICE_" + id, true);
                    myEditor.putString("Device_" + id + "_id", Device_id);
                    myEditor.putBoolean("Device_" + Device_id + "_id_present", true);
                    myEditor.putInt("total_Devices", buff_id);
                    myEditor.apply();
                    myFileWork.writeFileContent();
                    onBackPressed();
                }
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Setting "base_changed" tells the next screen to refresh; both the back button and a
        // successful save pass through here.
        myEditor.putBoolean("base_changed", true);
        myEditor.apply();
        Intent mIntent = new Intent(this, BaseActivity.class);
        startActivity(mIntent);
        finish();
    }

}
