/*
 * Shows the entries stored for the current device as a list, decoding each stored field with
 * Crypto under a key that is itself decoded from the "HashKey" preference, and lets the user copy
 * an entry's name, login and password. Entry data lives in SharedPreferences under keys
 * "device_<device>_patterns_<index>_<column>", and myPatternsArray mirrors it in memory. A long
 * click enters a sort mode that records the source index, and the next click picks the destination
 * and rewrites the keys through mySorting. The field sorting_Item and the "sortingItem" preference
 * are kept equal: -1 outside sort mode, the source index inside it.
 */
package com.meldedor.passwordsbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class Activity_Patterns extends AppCompatActivity {

    /**
     * Holds myPatternsArray by reference, so Load_Array refills that same array and
     * notifyDataSetChanged shows the new contents.
     */
    private MySimpleArrayAdapter adapter;
    Context context;
    ListView lv;
    Dialog copydialog;
    /**
     * Set from the last clicked row and read later by the copy dialog's buttons, so the dialog
     * always copies the row that opened it.
     */
    String login, name, password;
    /**
     * Count read once in onCreate. It fixes the size of myPatternsArray and is the count tested
     * against the add limit in onOptionsItemSelected.
     */
    int totalItems;
    /**
     * One row per entry with five columns: the click handler reads 0 as name, 1 as login and 4 as
     * password. Load_Array decodes every column except 3, which is kept as stored.
     */
    String[][] myPatternsArray;
    private FileWork myFileWork;
    private Crypto mCrypto;
    private AlertDialog.Builder myHelpDialog;
    /**
     * Passed as the key when decoding the stored "HashKey", which yields currentPass.
     */
    private static String justWord = "Data format is not correct";
    /**
     * -1 means no sort in progress; otherwise it is the index of the row picked by a long click.
     */
    int sorting_Item = -1;
    SharedPreferences myPreferences;
    SharedPreferences.Editor myEditor;
    private final int MY_PERMISSIONS_REQUEST_CODE = 100;
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Key used to decode every stored entry field and the toolbar title.
     */
    private String currentPass;
    ClipboardManager clipboard;
    /**
     * Changed in onOptionsItemSelected each time add is chosen: 10 when "patterns_to_devices" is
     * false, 100 when it is true.
     */
    int pro_version_patterns_limit = 10;
    boolean pro_version_permission = false;
    /**
     * Saved copy of "switch_animation_state", taken before sort mode forces it off.
     * resumeAnimation writes it back.
     */
    boolean anim_state;
    private AdView mAdView;
    private LinearLayout myLinearLayout;
    private ConstraintLayout myConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty "current_theme" picks the light style, any other value the dark one. This runs
        // before super.onCreate and setContentView so the inflated views use the chosen theme.
        if (myPreferences.getString("current_theme","").equals("")) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.My_DarkTheme);
        }
        // initialize current language
        String lang = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        // Until a language is chosen, the phone's language recorded by MainActivity is used. The
        // resource configuration is replaced with it.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patterns);
        myEditor = myPreferences.edit();

        Toolbar myToolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);

        mAdView = findViewById(R.id.adViewPatterns);
        myLinearLayout = findViewById(R.id.myLinLayoutPatterns);
        myConstraintLayout = findViewById(R.id.constr_lay_patterns);

        // When ads are off the banner is removed from the layout, but the listener below is still
        // attached to the detached view.
        if (myPreferences.getBoolean("advertising_state",true)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            myConstraintLayout.removeView(mAdView);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Adds bottom padding equal to the smart-banner height plus 10 pixels, so the list
                // keeps its last rows above the loaded ad.
                int padding = AdSize.SMART_BANNER.getHeightInPixels(Activity_Patterns.this);
                myLinearLayout.setPadding(0, 0, 0, padding+10);
            }
        });

        mCrypto = new Crypto(this);
        // currentPass must be set before Load_Array and the title decoding below, because both
        // decode with it.
        currentPass = mCrypto.Decoder(myPreferences.getString("HashKey", "").trim(), justWord);
        myFileWork = new FileWork(getApplicationContext(), this);

        int selected_position = myPreferences.getInt("selected_position", 0);
        // Title is the decoded "NAME_<n>" entry, where n is "selected_position" and defaults to 0.
        myToolbar.setTitle(mCrypto.Decoder(myPreferences.getString("NAME_" + selected_position, ""), currentPass));
        // Starts outside sort mode, so the stored "sortingItem" matches sorting_Item's initial -1.
        // commit writes synchronously before the adapter is built.
        myEditor.putInt("sortingItem", -1);
        myEditor.commit();

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        String current_device = myPreferences.getString("CURRENT_DEVICE", "");
        totalItems = myPreferences.getInt("device_" + current_device + "_patterns_total_items", 0);

        // A negative stored count would make the array allocation below throw
        // NegativeArraySizeException, so it is clamped to zero.
        if (totalItems < 0) {
            totalItems = 0;
        }

        myPatternsArray = new String[totalItems][5];

        // Fills the rows from preferences. It must run before the adapter is created so the first
        // draw shows decoded data.
        Load_Array();

        adapter = new MySimpleArrayAdapter(this, myPatternsArray, this);
        lv = findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setSelection(myPreferences.getInt("selected_task_item", 0));

        // ListView Item Click Listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // In sort mode a plain click is the destination. mySorting rewrites the stored
                // order, then the array is reloaded from preferences and the adapter redrawn. For
                // example, with four rows, a long click on row 1 then a click on row 2 gives the
                // order 0, 2, 1, 3.
                if (sorting_Item > -1) {
                    mySorting(position);
                    sorting_Item = -1;
                    myEditor.putInt("sortingItem", sorting_Item);
                    myEditor.commit();
                    Load_Array();
                    adapter.notifyDataSetChanged();
                    // Restores the animation setting saved on the long click, after a delay.
                    resumeAnimation();
                } else {
                    login = myPatternsArray[position][1];
                    password = myPatternsArray[position][4];
                    name = myPatternsArray[position][0];
                    // The helper path asks for overlay permission if needed but starts the service
                    // at once, without waiting for the user's answer.
                    if (myPreferences.getBoolean("clip_helper_enabled", true)) {
                        checkPermission();
                        // The service receives the fields in the order name, login, password.
                        String[] string_array = {name, login, password};
                        startService(new Intent(getApplication(), ClipboardHelperService.class).putExtra("data_array", string_array));
                    } else {
                        mycopyDialog();
                    }
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Remembers the animation setting, then forces it off while sorting. Both values
                // are committed before notifyDataSetChanged so the redraw sees them.
                if (sorting_Item == -1) { // a second long press keeps the setting saved by the first
                    anim_state = myPreferences.getBoolean("switch_animation_state", false);
                }
                myEditor.putBoolean("switch_animation_state", false);
                myEditor.putInt("sortingItem", position);
                myEditor.commit();
                adapter.notifyDataSetChanged();
                sorting_Item = position;
                Toast.makeText(Activity_Patterns.this, getString(R.string.sort_guide), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no ordinary click fires for the same
                // touch.
                return true;
            }
        });
    }

    private void checkPermission() { //проверка разрешений
        // Overlay permission exists only from API 23. On older versions nothing is checked or
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the SYSTEM_ALERT_WINDOW permission has already been granted
            if (!Settings.canDrawOverlays(this)) {
                // Launch the Settings screen where the user can grant this permission
                Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Opens the system settings screen for this package. The result code is defined on
                // this class, but no result handler appears here.
                startActivityForResult(overlaySettings, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void resumeAnimation() {
        // Despite the fixed-rate schedule, the task runs once, about 500 ms later: the first run
        // restores anim_state on the UI thread and cancels the timer.
        Timer mytimer = new Timer();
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

    private void mycopyDialog() {
        copydialog = new Dialog(this);
        copydialog.setContentView(R.layout.copy_dialog);
        // Makes the window background transparent so only the copy_dialog layout is visible.
        copydialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button mybutton = copydialog.findViewById(R.id.button_name);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button copies one field as plain text under its own label. It overwrites
                // the primary clip each time.
                ClipData clip = ClipData.newPlainText("name", name);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Activity_Patterns.this, R.string.copyed, Toast.LENGTH_SHORT).show();

            }
        });

        mybutton = copydialog.findViewById(R.id.button_login);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clip = ClipData.newPlainText("login", login);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Activity_Patterns.this, R.string.copyed, Toast.LENGTH_SHORT).show();
            }
        });

        mybutton = copydialog.findViewById(R.id.Button_password);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clip = ClipData.newPlainText("password", password);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Activity_Patterns.this, R.string.copyed, Toast.LENGTH_SHORT).show();
            }
        });

        copydialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("States", "ActivityPatterns destroed");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Clears the "pattern_changed" flag if it is set. Nothing else in this class reacts to it.
        if (myPreferences.getBoolean("pattern_changed", false)) {
            myEditor.putBoolean("pattern_changed", false);
            myEditor.apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves sort mode, keeping the current order and restoring the animation
        // setting. Only when not sorting does it open BaseActivity and finish this screen.
        if (sorting_Item > -1) {
            sorting_Item = -1;
            myEditor.putInt("sortingItem", sorting_Item);
            myEditor.commit();
            adapter.notifyDataSetChanged();
            resumeAnimation();
        } else {
            Intent intent = new Intent(this, BaseActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.patterns_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.addPattern:
                // When the flag is set, pro_version_permission makes the check below false, so the
                // 100 limit never blocks. With the flag off and, for example, 10 stored entries,
                // 10 >= 10 holds and only the toast is shown.
                if (myPreferences.getBoolean("patterns_to_devices",false)) {
                    pro_version_patterns_limit = 100;
                    pro_version_permission = true;
                } else {
                    pro_version_patterns_limit = 10;
                    pro_version_permission = false;
                }
                if (totalItems >= pro_version_patterns_limit & !pro_version_permission) {
                    Toast.makeText(this, R.string.free_version_limit, Toast.LENGTH_SHORT).show();
                } else {
                    // "currentAction" = "new" is committed before the item screen starts, so that
                    // screen reads the new value. This screen then finishes.
                    myEditor.putString("currentAction", "new");
                    myEditor.commit();
                    Intent addItem = new Intent(this, Activity_Pattern_Item.class);
                    startActivity(addItem);
                    this.finish();
                }
                break;
            case R.id.help:
                // The help dialog style follows the same empty-or-not "current_theme" rule as
                // onCreate.
                if (myPreferences.getString("current_theme","").equals("")) {
                    myHelpDialog = new AlertDialog.Builder(this, R.style.MyDialog_white);
                } else {
                    myHelpDialog = new AlertDialog.Builder(this, R.style.MyDialog_dark);
                }
                myHelpDialog.setIcon(R.mipmap.ic_launcher);
                myHelpDialog.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                myHelpDialog.setTitle(R.string.help_message_title);
                myHelpDialog.setMessage(R.string.help_message_text);
                myHelpDialog.show();
                break;
        }

        // Every menu item, home included, is also passed to the superclass after the switch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the entry at sorting_Item to the clicked index in two passes over the stored keys. The
     * first pass shifts every entry after the source down one slot. The second shifts entries from
     * the clicked index on up one slot, and the saved source goes into the freed slot. Each apply
     * updates the in-memory preferences at once, so later getString calls in the same loop read
     * the rewritten values. Trace with n=4, s=1, p=2: after pass one the slots hold 0,2,3,3; pass
     * two copies slot 2 to 3; then slot 2 gets old 1, giving 0,2,1,3.
     */
    public void mySorting(int myPosition) { // moves the selected pattern to the given position and saves it

        // Shifted by one so that myPosition - 1 below is the clicked index and the second loop
        // stops at it.
        myPosition = myPosition + 1;
        SharedPreferences myPreferenses = PreferenceManager.getDefaultSharedPreferences(this);
        // This local editor shadows the field of the same name. Both edit the same default
        // preferences.
        SharedPreferences.Editor myEditor = myPreferenses.edit();

        String current_device = myPreferenses.getString("CURRENT_DEVICE", "");
        int numberOfIcons = myPreferenses.getInt("device_" + current_device + "_patterns_total_items", 0);
        String paths = "device_" + current_device + "_patterns";
        String t1, t2, t3, t4, t5;
        // The five source columns are saved before the first pass overwrites the source slot.
        t1 = myPreferenses.getString("device_" + current_device + "_patterns_" + sorting_Item + "_0", null);
        t2 = myPreferenses.getString("device_" + current_device + "_patterns_" + sorting_Item + "_1", null);
        t3 = myPreferenses.getString("device_" + current_device + "_patterns_" + sorting_Item + "_2", null);
        t4 = myPreferenses.getString("device_" + current_device + "_patterns_" + sorting_Item + "_3", null);
        t5 = myPreferenses.getString("device_" + current_device + "_patterns_" + sorting_Item + "_4", null);

        for (int y = sorting_Item; y < numberOfIcons - 1; ++y) {
            String n1 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y + 1) + "_0", null);
            String n2 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y + 1) + "_1", null);
            String n3 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y + 1) + "_2", null);
            String n4 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y + 1) + "_3", null);
            String n5 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y + 1) + "_4", null);
            myEditor.putString(paths + "_" + y + "_0", n1);
            myEditor.putString(paths + "_" + y + "_1", n2);
            myEditor.putString(paths + "_" + y + "_2", n3);
            myEditor.putString(paths + "_" + y + "_3", n4);
            myEditor.putString(paths + "_" + y + "_4", n5);
            myEditor.apply();
        }

        // Runs from the second-to-last slot down to the clicked index, so each value is copied
        // upward before its own slot is overwritten.
        for (int y = numberOfIcons - 2; y > myPosition - 2; --y) {
            String n1 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y) + "_0", null);
            String n2 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y) + "_1", null);
            String n3 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y) + "_2", null);
            String n4 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y) + "_3", null);
            String n5 = myPreferenses.getString("device_" + current_device + "_patterns_" + (y) + "_4", null);
            myEditor.putString(paths + "_" + (y + 1) + "_0", n1);
            myEditor.putString(paths + "_" + (y + 1) + "_1", n2);
            myEditor.putString(paths + "_" + (y + 1) + "_2", n3);
            myEditor.putString(paths + "_" + (y + 1) + "_3", n4);
            myEditor.putString(paths + "_" + (y + 1) + "_4", n5);
            myEditor.apply();
        }

        myEditor.putString(paths + "_" + (myPosition - 1) + "_0", t1);
        myEditor.putString(paths + "_" + (myPosition - 1) + "_1", t2);
        myEditor.putString(paths + "_" + (myPosition - 1) + "_2", t3);
        myEditor.putString(paths + "_" + (myPosition - 1) + "_3", t4);
        myEditor.putString(paths + "_" + (myPosition - 1) + "_4", t5);
        myEditor.apply();

        // Called after the new order is in preferences, so FileWork's write runs after every key
        // has been rewritten.
        myFileWork.writeFileContent();
    }

    /**
     * Rereads the stored count on each call and decodes that many rows into the existing array. It
     * relies on the count not exceeding the size allocated in onCreate.
     */
    void Load_Array() {
        SharedPreferences myPreferenses = PreferenceManager.getDefaultSharedPreferences(this);
        String current_device = myPreferenses.getString("CURRENT_DEVICE", "");
        String myPreferenseName = "device_" + current_device + "_patterns";
        int value = myPreferenses.getInt("device_" + current_device + "_patterns_total_items", 0);

        for (int i = 0; i < value; i++) {
            myPatternsArray[i][0] = mCrypto.Decoder(myPreferenses.getString(myPreferenseName + "_" + i + "_0", ""), currentPass);
            myPatternsArray[i][1] = mCrypto.Decoder(myPreferenses.getString(myPreferenseName + "_" + i + "_1", ""), currentPass);
            myPatternsArray[i][2] = mCrypto.Decoder(myPreferenses.getString(myPreferenseName + "_" + i + "_2", ""), currentPass);
            // Column 3 is stored and copied without decoding, unlike the other four.
            myPatternsArray[i][3] = myPreferenses.getString(myPreferenseName + "_" + i + "_3", "");
            myPatternsArray[i][4] = mCrypto.Decoder(myPreferenses.getString(myPreferenseName + "_" + i + "_4", ""), currentPass);
        }
    }
}
