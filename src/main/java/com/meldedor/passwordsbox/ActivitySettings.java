/*
 * Shows and edits app-wide settings kept in the default SharedPreferences: theme, display
 * language, several feature switches, and entry points to the password change and backup screens.
 * onCreate applies the saved theme and locale before super.onCreate so the layout inflates with
 * them, then copies the stored values into the widgets. Theme and language choices are committed
 * at once and followed by recreate(), which reruns onCreate with the new values. Switch states are
 * written only in onBackPressed, which also sets base_changed and starts BaseActivity. Every
 * outward navigation finishes this activity instead of leaving it on the back stack.
 */
package com.meldedor.passwordsbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class ActivitySettings extends AppCompatActivity {

    // requisites
    SharedPreferences myPreferences;
    /**
     * Created once in onCreate and shared by the click listeners, the radio group listener,
     * set_Language and onBackPressed, so it must exist before any of them can run.
     */
    SharedPreferences.Editor myEditor;

    // Toolbar
    MyToolbarControl ToolbarControl;
    MyToolbarControl style_control;

    // buttons
    Button btnPassChange, btnBackup;
    //----------  CODE FOR INTENT
    private Intent intent_settings,intent_passCange,intent_Backup;

    // text view for language
    TextView my_language_textView;
    // text view for theme
    TextView theme_TextView;

    // -----b Buttons for theme
    Button btn_theme_green,btn_theme_blue;

    // radio buttons for Language
    RadioButton radioButton_sys, radioButton_eng, radioButton_rus,
            radioButton_bel,
            radioButton_esp, radioButton_ita, radioButton_pol, radioButton_rom, radioButton_ukr; // first is SYSTEM

    //  ++++++++++++++++++++++++++++   Swch  +++++++++++++++++++++++++

    private Switch switch_logins, switch_passwords,switch_animation,switch_admob,clip_helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences are read before super.onCreate because setTheme has to be called before the
        // window and its views are created.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this); // init application preferences;

        // style_control==================================
        String current_theme = myPreferences.getString("current_theme", "");
        // Only an empty current_theme selects AppTheme; any other stored value, such as the "blue"
        // written by btn_theme_blue, selects My_DarkTheme.
        if (current_theme.equals("")) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.My_DarkTheme);
        }
        // ==============================================
        // set language by pre_saved resource
        String cur_lang = myPreferences.getString("current_language", myPreferences.getString("system_language_code", ""));
        // The saved code becomes the process default locale and is pushed into the base context's
        // resources, so strings loaded by setContentView below use it; the Configuration is built
        // fresh and only its locale is set.
        Locale locale = new Locale(cur_lang);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        // updating config
        getBaseContext().getResources().updateConfiguration(config, null);
        //=========================================================================================================
        super.onCreate(savedInstanceState);

        //=========================================================================================================
        setContentView(R.layout.activity_settings);
        // program elements - part 1
        //TOOLBAR.

        Toolbar myToolbar = findViewById(R.id.toolbar6);
        // Registering the toolbar as the support action bar routes its item selections to
        // onOptionsItemSelected.
        setSupportActionBar(myToolbar);
        //--- buttons------
        btn_theme_blue = findViewById(R.id.btn_theme_blue);
        btn_theme_green = findViewById(R.id.btn_theme_green);

        btnPassChange = findViewById(R.id.btnPassChange);
        btnBackup = findViewById(R.id.btnBackup);

        //-init preferences
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this); // init application preferences;
        // The preferences are fetched a second time here, and the editor used by every listener in
        // this class is taken from them.
        myEditor = myPreferences.edit();

        // check if there is some backup to show up
        if (myPreferences.getString("BackupFileUri", "").equals("")) { // seems there are no backup yet - make one to save the database
            // new backup to make and assign
            Intent backup_intent = new Intent(ActivitySettings.this, BackupActivity.class);
            // With no BackupFileUri saved, the user is sent to BackupActivity with Action "new"
            // and this activity is finished; finish() does not return from onCreate, so the setup
            // below still executes.
            backup_intent.putExtra("Action", "new");
            startActivity(backup_intent);
            finish();
        }

        // Switch buttons
        //++++++++++++++++[Logins in button +++++++++++++++++++++++++++++++++++
        switch_logins = findViewById(R.id.switch_Logins);

        // Each switch shows its stored state, defaulting to false until onBackPressed has saved it
        // once.
        switch_logins.setChecked(myPreferences.getBoolean("switch_logins_state", false));
        //++++++++++++++++]  +++++++++++++++++++++++++++++++++++++++++++++++++++
        //++++++++++++++++[Passwords in button
        switch_passwords = findViewById(R.id.switch_passwords);

        switch_passwords.setChecked(myPreferences.getBoolean("switch_passwords_state", false));
        //++++++++++++++++]  +++++++++++++++++++++++++++++++++++++++++++++++++++
        //++++++++++++++++[Animation - button
        switch_animation = findViewById(R.id.switch_animation);
        switch_animation.setChecked(myPreferences.getBoolean("switch_animation_state", false));
        //++++++++++++++++]  ++++++++++++++++++++++++++++++++++++++++++++++++++
        switch_admob = findViewById(R.id.switch_ads);
        // Unless patterns_to_devices is true, the ads switch is forced on and cannot be toggled;
        // otherwise it shows advertising_state, default true. onBackPressed saves whatever it
        // shows to advertising_state, so a locked switch always stores true.
        if(!myPreferences.getBoolean("patterns_to_devices", false)) { // if special ads free zone is not opened
            switch_admob.setChecked(true);
            switch_admob.setClickable(false);
        }
        else { // free ad zone is opened
            switch_admob.setClickable(true);
            switch_admob.setChecked(myPreferences.getBoolean("advertising_state", true));
        }
        //++++++++++++++++]  ++++++++++++++++++++++++++++++++++++++++++++++++++

        //---------------intents
        intent_settings = new Intent(ActivitySettings.this, ActivitySettings.class);
        // These intents are built once and reused by the button listeners; intent_Backup receives
        // its Action extra only when the backup button is pressed.
        intent_passCange = new Intent(ActivitySettings.this, PasswordActivity.class);
        intent_Backup = new Intent(ActivitySettings.this, BackupActivity.class);

        //----------------------------------------------------------------------------------------------

        my_language_textView = findViewById(R.id.language_textView);
        // text view for theme
        theme_TextView = findViewById(R.id._theme_textView);
        //----------------------------------------------------------------------------------------------
        // init reference to radio buttons
        // first is SYSTEM
        radioButton_sys = findViewById(R.id.radioButton_sys);
        radioButton_eng = findViewById(R.id.radioButton_eng);
        radioButton_rus = findViewById(R.id.radioButton_rus);
        radioButton_bel = findViewById(R.id.radioButton_bel);
        radioButton_esp = findViewById(R.id.radioButton_esp);
        radioButton_ita = findViewById(R.id.radioButton_ita);
        radioButton_pol = findViewById(R.id.radioButton_pol);
        radioButton_rom = findViewById(R.id.radioButton_rom);
        radioButton_ukr = findViewById(R.id.radioButton_ukr);

        //+++++++++++++++Clipboard helper+++++++++++++++++++++
        clip_helper = findViewById(R.id.switch_clip_helper);
        // Unlike the other switches, the clipboard helper defaults to enabled when no value is
        // stored.
        clip_helper.setChecked(myPreferences.getBoolean("clip_helper_enabled", true));
        //==========set checked radiobutton according to preferences=================================================================================
        String _currLang_ = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        String lang_Current = myPreferences.getString("current_language", "System");
        String default_language_text = myPreferences.getString("current_language_text", "System");
        // The non-short-circuit | evaluates both comparisons; the result is true when
        // current_language_text is "System" or empty, and also when it was never saved, because
        // the default is "System".
        boolean case_is_system_language = ((default_language_text.equals("System")) |
                (default_language_text.equals("")));

        if (case_is_system_language) {
            my_language_textView.setText(_currLang_);
            radioButton_sys.setChecked(true); // system
        } else {
            // A non-system choice shows the label saved by the radio listener, for example
            // "English" for code "en".
            my_language_textView.setText(myPreferences.getString("current_language_text", "System"));
            // The stored code selects the matching radio button; a code not listed here leaves no
            // button checked while the label still shows.
            switch (lang_Current) {
                case "ru":
                    radioButton_rus.setChecked(true);
                    break;

                case "en":
                    radioButton_eng.setChecked(true);
                    break;

                case "be":
                    radioButton_bel.setChecked(true);
                    break;

                case "es":
                    radioButton_esp.setChecked(true);
                    break;

                case "it":
                    radioButton_ita.setChecked(true);
                    break;

                case "pl":
                    radioButton_pol.setChecked(true);
                    break;

                case "ro":
                    radioButton_rom.setChecked(true);
                    break;

                case "uk":
                    radioButton_ukr.setChecked(true);
                    break;

                default:
                    break;
            }
        }
        //============== set language   =====================================================
        RadioGroup radioGroup_language;
        radioGroup_language = findViewById(R.id.radioGroup_language);
        // The listener is attached only after the saved selection has been restored above, so
        // those setChecked calls do not fire it; otherwise every onCreate would call set_Language
        // and recreate again.
        radioGroup_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 means the group was cleared, and nothing is saved in that
                // case.
                if (checkedId != -1) { // if something is selected
                    switch (checkedId) {
                        case R.id.radioButton_sys: // SYSTEM
                            // The system choice stores the label "System" and applies
                            // system_language_code, which this activity reads but never writes; if
                            // absent the empty default is passed on.
                            myEditor.putString("current_language_text", "System");
                            // The label is committed synchronously before set_Language, because
                            // its recreate reruns onCreate, which reads the label back to fill
                            // my_language_textView.
                            myEditor.commit();
                            set_Language(myPreferences.getString("system_language_code", ""));
                            break;
                        case R.id.radioButton_bel:
                            myEditor.putString("current_language_text", "Беларуский");
                            myEditor.commit();
                            set_Language("be");
                            break;
                        case R.id.radioButton_rus:
                            myEditor.putString("current_language_text", "Русский");
                            myEditor.commit();
                            set_Language("ru");
                            break;
                        case R.id.radioButton_eng:
                            myEditor.putString("current_language_text", "English");
                            myEditor.commit();
                            set_Language("en");
                            break;
                        case R.id.radioButton_esp:
                            myEditor.putString("current_language_text", "Espanol");
                            myEditor.commit();
                            set_Language("es");
                            break;
                        case R.id.radioButton_ita:
                            myEditor.putString("current_language_text", "Italiano");
                            myEditor.commit();
                            set_Language("it");
                            break;
                        case R.id.radioButton_pol:
                            myEditor.putString("current_language_text", "Polski");
                            myEditor.commit();
                            set_Language("pl");
                            break;
                        case R.id.radioButton_rom:
                            myEditor.putString("current_language_text", "Romana");
                            myEditor.commit();
                            set_Language("ro");
                            break;
                        case R.id.radioButton_ukr:
                            myEditor.putString("current_language_text", "Українська");
                            myEditor.commit();
                            set_Language("uk");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // set text for theme according to actual theme
        // 1. get actual theme

        String actual_theme = myPreferences.getString("current_theme", "");
        // Only an empty value and "blue" map to a label; any other stored theme leaves
        // theme_TextView with its layout text.
        if (actual_theme.equals("")) {
            theme_TextView.setText(R.string.theme_green);
        }


        if (actual_theme.equals("blue")) {
            theme_TextView.setText(R.string.theme_blue);
        }
        //==============================================================================================
        // ============= actions for buttons
        btn_theme_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press animation starts, but recreate follows immediately, so the rebuilt
                // view replaces the animated one.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.press_animation));
                // An empty current_theme is the value onCreate maps to AppTheme; commit makes it
                // durable before recreate reruns onCreate.
                myEditor.putString("current_theme", "");
                myEditor.commit();
                recreate();
            }
        });
        btn_theme_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.press_animation));
                // "blue" is a non-empty value, so the recreated activity applies My_DarkTheme and
                // shows the blue label.
                myEditor.putString("current_theme", "blue");
                myEditor.commit();
                recreate();
            }
        });
        btnPassChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.press_animation));
                // Opens PasswordActivity and removes this screen from the back stack.
                startActivity(intent_passCange);
                finish();
            }
        });
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.press_animation));
                // Action "default" distinguishes this manual visit from the "new" request sent
                // when no backup exists yet.
                intent_Backup.putExtra("Action", "default");
                startActivity(intent_Backup);
                finish();
            }
        });
    }// ##### end of CREATE

    /**
     * Applies langCode to the default locale and the base resources, commits it as
     * current_language so that the onCreate run by recreate applies it again before inflating,
     * then recreates so every string is reloaded in the new language. For example, choosing Polski
     * stores "pl" and rebuilds the screen in Polish.
     */
    void set_Language(String langCode) {

        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
        myEditor.putString("current_language", langCode);
        myEditor.commit();
        recreate();
    }

// Processing the click on Home Button

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes through onBackPressed, so switch states are saved the same
        // way as with the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // save states of switch buttons
        myEditor.putBoolean("switch_logins_state", switch_logins.isChecked());
        myEditor.putBoolean("switch_passwords_state", switch_passwords.isChecked());

        myEditor.putBoolean("advertising_state", switch_admob.isChecked());
        myEditor.putBoolean("switch_animation_state", switch_animation.isChecked());
        myEditor.putBoolean("clip_helper_enabled", clip_helper.isChecked());
        // base_changed is set on every exit through this method, whether or not any setting
        // changed.
        myEditor.putBoolean("base_changed",true); // for base activity to change tab


        // apply writes to disk asynchronously, but the in-memory preferences are updated
        // immediately, so the activity started next already sees the new values.
        myEditor.apply();
        // return to base acti
        Intent myIntent = new Intent(this,BaseActivity.class);
        // A new BaseActivity is started explicitly instead of returning through the back stack,
        // and this activity is finished.
        startActivity(myIntent);
        finish(); // ramove current activity from stack
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

}
