/*
 * Shows the main list of saved devices and routes the user to the other screens. Device names and
 * phones are stored in shared preferences under 1-based keys and decoded into myDevicesArray with
 * a password that is itself decoded from the stored HashKey. A tap opens the patterns screen for
 * that device. A long tap marks a device for moving, and the next tap moves it to the tapped row,
 * rewrites the preference slots and reloads the list. The menu covers adding a device within the
 * free or pro limit, dialogs, rating, settings and purchase through GoProPurchase, whose billing
 * connection is opened in onCreate and closed in onDestroy.
 */
package com.meldedor.passwordsbox;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {

    SharedPreferences myPreferences;
    SharedPreferences.Editor myEditor;

    ListView lv;
    /**
     * Rows follow list positions; column 0 holds the decoded name and column 1 the decoded phone,
     * while column 2 is allocated but never filled here.
     */
    public String[][] myDevicesArray;

    /**
     * Read once in onCreate from "total_Devices"; it sizes myDevicesArray and bounds both
     * LoadArray and myDeviceSorting.
     */
    int totalDevices;
    /**
     * Holds the user's animation switch value while a device is selected, so resumeAnimation can
     * write it back afterwards.
     */
    private boolean anim_state;

    private String currentPass; //  decrypted password for crypting and decrypting String data

    private Crypto mCrypto;
    private FileWork myFileWork;

    /**
     * Passed as the key when the stored HashKey is decoded into currentPass.
     */
    private static String justWord = "Data format is not correct";

    private MySimpleArrayAdapter_2 adapter2;  // list view adapter

    AlertDialog.Builder myAboutDialog;
    AlertDialog.Builder myGoProDialog;
    private AlertDialog.Builder myHelpDialog;

    AlertDialog.Builder myGreetingDialog;


    // The section for implementation of PRO in app purchases  ---
    public boolean pro_version_permission = false;  // Pro version permission
    /**
     * Default free-tier cap, replaced by the "devices_step" preference in getMy_app_version before
     * each add-device check.
     */
    public int pro_version_device_limit = 2;
    GoProPurchase Go_pro_implement;

    static String my_purchase_item = "passwordbox_premium_features";

    //  If it is necessary to test billing functionality use the next constant:
    static String test_purchase_item = "android.test.purchased";



    // Interface for the Base Activity ( the activity which shows all devices).
    private boolean select_trigger = false;
    /**
     * -1 means no device is marked for moving; any value of 0 or more turns the next list tap into
     * a move target.
     */
    private int selected_device_item = -1;  // selected list item for phone manipulation

    MyToolbarControl style_control;

    /**
     * Set when the pro dialog is shown, so the buy button purchases whatever item that dialog
     * offered.
     */
    String purchasing_item_id = "";

    // banners section:
    private AdView mAdView_Base;  // base activity
    private ConstraintLayout myConstraintLayout;
    private LinearLayout myLinearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme has to be chosen before super.onCreate and setContentView, or it would not
        // apply to this window; an empty "current_theme" means the light theme.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
        if (myPreferences.getString("current_theme", "").equals("")) {
            this.setTheme(R.style.AppTheme);
        }
        else {
            this.setTheme(R.style.My_DarkTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);



        getMy_app_version();


        // Initialization of the BillingClient and establishing the connection to the Play Store
        // essential for check current purchase results  for 'my_purchase_item'  at once, after app start up
        // for PRO version features availability.
        Go_pro_implement = new GoProPurchase(getApplicationContext(), this);
        // The "check" mode runs at startup, so the pro state can be read from billing before the
        // user opens any menu.
        Go_pro_implement.Purchase_Pro(my_purchase_item, "check");



        // Built once here and reused by every plain list tap.
        Intent Patternsintent = new Intent(BaseActivity.this, Activity_Patterns.class);   // Main tasks activity

        myEditor = myPreferences.edit();

        // With no backup file set yet, BackupActivity is opened in "new" mode and this screen is
        // finished. finish only schedules the close, so the rest of onCreate still runs.
        if (myPreferences.getString("BackupFileUri", "").equals("")) {

            Intent backup = new Intent(this, BackupActivity.class);
            backup.putExtra("Action", "new");
            startActivity(backup);
            finish();
        }

        // advertising baner part
        mAdView_Base = findViewById(R.id.adViewBase);
        myLinearLayout = findViewById(R.id.linearLayout_base);  // to adjust my banner alignment
        myConstraintLayout= findViewById(R.id.constr_lay_base);  // to remove banner if advertising disabled
                                                                                    // by user in settings.

        if (myPreferences.getBoolean("advertising_state", true)){
            // advertising  banner part

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView_Base.loadAd(adRequest);

        }else{
            // When the user has turned ads off, the banner view is removed from the layout
            // entirely instead of being left empty.
            myConstraintLayout.removeView(mAdView_Base);
        }



        mAdView_Base.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // On load, the list layout gets bottom padding equal to the smart banner height
                // plus 10 px, so the banner does not cover the last rows.
                int dpHeight = AdSize.SMART_BANNER.getHeightInPixels(BaseActivity.this);
                myLinearLayout.setPadding(0, 0, 0, dpHeight+10);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

        });

        if (myPreferences.getString("current_theme", "").equals("")) {
            myGreetingDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_white);  // construct an dialog
        }
        else {
            myGreetingDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_dark);
        }
        myGreetingDialog.setTitle(R.string.greeting);
        myGreetingDialog.setMessage(R.string.you_can_start);
        myGreetingDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        // showing greeting:
        Intent intent_main = getIntent();  // any intent sent to this activity
        try {
            // getStringExtra returns null when "App_start" is absent, and the resulting exception
            // is caught below. The greeting therefore shows only when a caller passed "start".
            if (intent_main.getStringExtra("App_start").equals("start")) {
                myGreetingDialog.show();  // show greeting dialog
                // The extra is cleared on this activity's intent, so a later read of it in this
                // instance does not show the greeting again.
                intent_main.putExtra("App_start", "");
            }
        } catch (Exception e) {
            Log.e("Intent", "getintent exemption");
        }



        // getting current HashKey for crypto


        mCrypto = new Crypto(BaseActivity.this);
        // Every NAME_ and PHONE_ value is decoded with this key in LoadArray, so it must be set
        // before LoadArray runs.
        currentPass = mCrypto.Decoder(myPreferences.getString("HashKey", "").trim(), justWord);
        // ---------------



        myFileWork = new FileWork(getApplicationContext(), BaseActivity.this);

        // language selection
        String my_text_language    = myPreferences.getString("current_language_text", "");

        // An empty language setting or "System" leaves the device locale alone; any other value
        // applies the locale code stored in "current_language" to the base context's resources.
        if  (my_text_language.equals(null) | my_text_language.equals("")) {
        }else {
            if (my_text_language.equals("System")) {
            } else {
                String my_languageToLoad = myPreferences.getString("current_language", ""); // your language
                Locale locale = new Locale(my_languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, null);
            }
        }
        // --------------------------------------------


       //  for device sorting purpose we need to know that a list item is selected.
       // if user use long tap to some item the device manipulation is activated.
       // It must lock some functions of the app and listiten additional touch events

        myEditor.putInt("sortingItem", -1);

        // Cleared at start, so a device marked for moving before the screen was recreated does not
        // carry over.
        myEditor.putInt("selected_device_item", -1);
        myEditor.commit();


        Toolbar toolbar = findViewById(R.id.toolbar);

        // "patterns_to_devices" doubles as the pro flag throughout this class; here it picks the
        // pro or the plain app title.
        if (myPreferences.getBoolean("patterns_to_devices", false)){
            toolbar.setTitle(R.string.app_name_pro);
        }else{
            toolbar.setTitle(R.string.app_name);}

        setSupportActionBar(toolbar);

        // get number of saved Devices:
        totalDevices = myPreferences.getInt("total_Devices", 0);

        // The array is sized from the saved count, and LoadArray fills only the first totalDevices
        // rows.
        myDevicesArray = new String[totalDevices][3]; // for name and phone


        LoadArray();


        adapter2 = new MySimpleArrayAdapter_2(this, myDevicesArray, BaseActivity.this);
        lv = findViewById(R.id.list);

        lv.setAdapter(adapter2); // load list items in the adapter

        // click on the listview item:
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A device is marked, so this tap picks the destination. The entry is moved, the
                // mark is cleared in both the field and preferences, the rows are reloaded and
                // redrawn, and the animation setting is restored.
                if (selected_device_item > -1) {
                    myDeviceSorting(position);
                    selected_device_item = -1;
                    myEditor.putInt("selected_device_item", -1); // reset selected position after using it
                    myEditor.commit();
                    LoadArray();
                    adapter2.notifyDataSetChanged();
                    resumeAnimation();
                } else {

                    // Preference keys are 1-based, so list position 0 reads the "_1" keys. The
                    // chosen device's id, phone and password are copied into the "current" keys
                    // that the next screen works from.
                    myEditor.putString("CURRENT_DEVICE", myPreferences.getString("Device_" + (position + 1) + "_id", ""));

                    myEditor.putString("default_phone", myPreferences.getString("PHONE_" + (position + 1), ""));

                    myEditor.putString("default_password", myPreferences.getString("PASSWORD_" + (position + 1), ""));
                    myEditor.putInt("selected_position", position + 1);
                    myEditor.putInt("selected_task_item", 0);  // reset the selected item id
                    myEditor.commit();
                    startActivity(Patternsintent);
                    finish();
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The current animation setting is saved and then switched off while a device is
                // marked; it is restored after the move or after a back press.
                if (selected_device_item == -1) { // a second long press keeps the setting saved by the first
                    anim_state = myPreferences.getBoolean("switch_animation_state", false);
                }

                myEditor.putBoolean("switch_animation_state", false);
                myEditor.putInt("selected_device_item", position);
                myEditor.commit();
                adapter2.notifyDataSetChanged();

                selected_device_item = position;

                Toast.makeText(BaseActivity.this, getString(R.string.sort_guide), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the short-click handler does not also
                // fire for the same touch.
                return true;
            }
        });

        //End -----------------------------------------------------------------------
        //----------------------------------------------------------------------------

        if (myPreferences.getString("current_theme", "").equals("")) {
            myAboutDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_white);  // construct an dialog
        }
        else {
            myAboutDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_dark);
        }
        myAboutDialog.setIcon(R.mipmap.ic_launcher);
        myAboutDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        // Go pro Dialog
        if (myPreferences.getString("current_theme", "").equals("")) {
            myGoProDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_white);  // construct an dialog
        }
        else {
            myGoProDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_dark);
        }
        myGoProDialog.setIcon(R.mipmap.ic_launcher);

        // When pro is already owned, the dialog gets no buy button, only Cancel.
        if (!(myPreferences.getBoolean("patterns_to_devices", false))) {  //  hide buy button if Pro version is already bought

            myGoProDialog.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button Go and buy pro

                            Go_pro_implement.Purchase_Pro(purchasing_item_id, "purchase");

                }
            });
        }

        myGoProDialog.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Cancel button
            }
        });

    }  // end main


    private void resumeAnimation(){
        Timer mytimer = new Timer();
        // The first run comes after 500 ms and cancels the timer, so the 1000 ms period never
        // repeats. The preference write is posted to the UI thread.
        mytimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myEditor.putBoolean("switch_animation_state", anim_state);
                        myEditor.apply();
                        mytimer.cancel();
                    }
                });
            }
        }, 500, 1000);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes the billing connection that was opened in onCreate.
        Go_pro_implement.BillingEndConnection();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onRestart(){
        super.onRestart();

        // The "base_changed" flag is only reset here; nothing else in this screen reacts to it.
        boolean base_changed = myPreferences.getBoolean("base_changed", false);
        if(base_changed){

            myEditor.putBoolean("base_changed", false);
            myEditor.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // While a device is marked, Back only cancels the mark and restores the animation setting
        // instead of leaving the screen.
        if  (selected_device_item > -1){
            selected_device_item = -1;
            myEditor.putInt("selected_device_item", -1);
            myEditor.commit();
            adapter2.notifyDataSetChanged();
            resumeAnimation();
        }else {
            super.onBackPressed();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menu_inf = getMenuInflater();  // construct and install menu inflater
        menu_inf.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Start of cases :
        switch (item.getItemId()) {
            case R.id.addDevice: {

                // Limits are re-read so a pro change or a new "devices_step" value made elsewhere
                // takes effect. With the default limit of 2, a free user with 2 devices is
                // blocked.
                getMy_app_version();

                // For not PRO version the number of devices is limited
                if ((myPreferences.getInt("total_Devices",0) >= pro_version_device_limit) & !(myPreferences.getBoolean("patterns_to_devices", false))) {
                    Toast.makeText(BaseActivity.this, getString(R.string.free_version_limit), Toast.LENGTH_SHORT).show();
                }
                else {
                    startActivity(new Intent(BaseActivity.this, ActivityNewDevice.class));
                    finish();
                }
                break;
            }



            case R.id.menu_about: {

                myAboutDialog.setTitle(R.string.app_name);

                String stringAbout= getResources().getString(R.string.version);

                myAboutDialog.setMessage(stringAbout + "  " +  "1.22");
                myAboutDialog.show();

                break;
            }
            case R.id.menu_rate: {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The store app's market: scheme is tried first; if no activity handles it,
                    // the same page opens through the web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            }

            case R.id.help: {

                // The help dialog is rebuilt on each use so it always matches the current theme.
                if (myPreferences.getString("current_theme", "").equals("")) {
                    myHelpDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_white);  // construct an dialog
                }
                else {
                    myHelpDialog = new AlertDialog.Builder(BaseActivity.this, R.style.MyDialog_dark);
                }

                myHelpDialog.setIcon(R.mipmap.ic_launcher);
                myHelpDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                });

                myHelpDialog.setTitle(R.string.help_message_title);
                myHelpDialog.setMessage(R.string.help_message_text);
                myHelpDialog.show();
                break;
            }

            case R.id.menu_pro: {

                myGoProDialog.setTitle(R.string.go_pro_title);
                if (myPreferences.getBoolean("patterns_to_devices", false)){
                    myGoProDialog.setMessage(R.string.allready_pro_title);}
                else
                {myGoProDialog.setMessage(R.string.go_pro_description);}

                myGoProDialog.show();
                // Set after show, but before the user can press Buy, so the buy listener reads the
                // right item id.
                purchasing_item_id = my_purchase_item;
                break;
            }
            case R.id.menu_settings: {
                startActivity(new Intent(BaseActivity.this, ActivitySettings.class));
                finish();
                break;
            }
            case R.id.menu_close:{

                // Closes this activity and every activity below it in the same task.
                finishAffinity();

                break;
            }
        }

        return super.onOptionsItemSelected(item);

    }
    //************************************************************************

    public void myDeviceSorting (int new_position){

        String temp_name;
        String temp_phone;
        String temp_password;
        String temp_id;

        int i;
        int j;

        // The marked entry's stored strings are held aside before the shift overwrites its slot;
        // the password is moved as stored, without decoding.
        temp_name = myPreferences.getString("NAME_" + (selected_device_item + 1), null);
        temp_phone = myPreferences.getString("PHONE_" + (selected_device_item + 1), null);
        temp_password = myPreferences.getString("PASSWORD_" + (selected_device_item + 1), null);
        temp_id = myPreferences.getString("Device_" + (selected_device_item + 1) + "_id", null);

        // Closes the gap by shifting every slot after the marked one up by one, which leaves a
        // duplicate in the last slot.
        for (i = selected_device_item; i< totalDevices -1; i++){
            myEditor.putString("NAME_" + (i + 1), myPreferences.getString("NAME_" + (i + 2), null));
            myEditor.putString("PHONE_" + (i + 1), myPreferences.getString("PHONE_" + (i + 2), null));
            myEditor.putString("PASSWORD_" + (i + 1), myPreferences.getString("PASSWORD_" + (i + 2), null));
            myEditor.putString("Device_" + (i + 1) + "_id", myPreferences.getString("Device_" + (i + 2) + "_id", null));
            myEditor.apply(); // save
        }

        j = totalDevices -1;
        // Opens a gap at new_position by shifting slots from the end down by one; when
        // new_position is the last index this loop does nothing.
        for (i = j; i > new_position; i--){
            myEditor.putString("NAME_" + (i + 1), myPreferences.getString("NAME_" + i, null));
            myEditor.putString("PHONE_" + (i + 1), myPreferences.getString("PHONE_" + i, null));
            myEditor.putString("PASSWORD_" + (i + 1), myPreferences.getString("PASSWORD_" + i, null));
            myEditor.putString("Device_" + (i + 1) + "_id", myPreferences.getString("Device_" + i + "_id", null));
            myEditor.apply(); // save
        }


        myEditor.putString("NAME_" + (new_position + 1), temp_name);
        myEditor.putString("PHONE_" + (new_position + 1), temp_phone);
        myEditor.putString("PASSWORD_" + (new_position + 1), temp_password);
        myEditor.putString("Device_" + (new_position + 1) + "_id", temp_id);
        myEditor.apply(); // save

        // After the preferences are rewritten, the new order is handed to FileWork's
        // writeFileContent.
        myFileWork.writeFileContent();
    }


    void LoadArray(){
        int i;
        // Requires currentPass to be decoded and myDevicesArray to have at least totalDevices
        // rows; entries are read from slots 1 to totalDevices in list order.
        for (i=0; i< totalDevices; i++){
            myDevicesArray[i][0] = mCrypto.Decoder(myPreferences.getString("NAME_" + (i+1), null), currentPass);
            myDevicesArray[i][1] = mCrypto.Decoder(myPreferences.getString("PHONE_" + (i+1), null), currentPass);
        }
    }
    /**
     * Refreshes the pro flag and the device limit from preferences; the limit falls back to 2 when
     * "devices_step" is unset.
     */
    void getMy_app_version(){

        pro_version_permission = myPreferences.getBoolean("patterns_to_devices", false);
        pro_version_device_limit = myPreferences.getInt("devices_step", 2);
    }

}
