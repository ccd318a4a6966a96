/*
 * Robolectric tests that drive the settings screen and the helpers it relies on, checking results
 * through the default shared preferences and the views the screens show afterwards. Each test
 * starts from settings(), which first stores a master password and a backup file URI through
 * TestSupport.setUp and then builds the screen through onResume. Choices are made by clicking
 * views and then draining the main looper, and the tests check both the stored keys
 * (current_theme, current_language, the switch states) and the screens built afterwards. A
 * preference written in one step is what the next screen started in the same test reads.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and the helper classes that apply its choices. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Resolves isLightTheme in the screen's current theme; the boolean comes back in data, nonzero
     * for true, and a fresh TypedValue has data 0, so an unresolved attribute counts as dark.
     */
    private static boolean light(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /**
     * Gives colorPrimary as a packed ARGB int, such as 0xFF008577 in the helper test below;
     * resolveRefs is true, so a colour given as a reference is followed to its value.
     */
    private static int primary(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The password and backup URI must be stored before the build, because setup() runs onCreate
     * through onResume at once and the screen reads preferences while starting.
     */
    private static ActivityController<ActivitySettings> settings() throws Exception {
        setUp();
        return Robolectric.buildActivity(ActivitySettings.class).setup();
    }

    /** The theme buttons store the theme and the screen comes back in it; other screens follow. */
    @Test
    public void themeButtonsSwitchTheTheme() throws Exception {
        // With nothing stored under current_theme after setUp, the screen starts in the light
        // theme.
        ActivityController<ActivitySettings> controller = settings();
        assertTrue(light(controller.get()));
        click(controller.get(), R.id.btn_theme_blue);
        // Blue is stored as "blue" and gives a dark theme on the settings screen.
        assertEquals("blue", prefs().getString("current_theme", null));
        assertFalse(light(controller.get()));
        assertEquals(controller.get().getString(R.string.theme_blue), text(controller.get(), R.id._theme_textView));
        // A BaseActivity started afterwards reads the same key and is dark too.
        assertFalse(light(start(BaseActivity.class)));

        click(controller.get(), R.id.btn_theme_green);
        // Green is stored as an empty string, not "green", and still yields the light theme, both
        // here and on a newly started screen.
        assertEquals("", prefs().getString("current_theme", null));
        assertTrue(light(controller.get()));
        assertEquals(controller.get().getString(R.string.theme_green), text(controller.get(), R.id._theme_textView));
        assertTrue(light(start(BaseActivity.class)));
    }

    /** A language choice is stored and the screen comes back in it; System goes back to the phone's. */
    @Test
    public void languageChoiceTranslatesTheScreen() throws Exception {
        // The login screen is opened once first; the Russian test below shows that starting it
        // records the phone's language under system_language_code.
        start(MainActivity.class);
        ActivityController<ActivitySettings> controller = settings();
        // The English label is kept so the System choice can be compared with it at the end.
        String english = text(controller.get(), R.id.btnPassChange);
        ((RadioButton) controller.get().findViewById(R.id.radioButton_pol)).performClick();
        // The change is only applied once the work posted to the main looper has run.
        idle();
        assertEquals("pl", prefs().getString("current_language", null));
        assertEquals("Polski", prefs().getString("current_language_text", null));
        assertEquals("Polski", text(controller.get(), R.id.language_textView));
        assertTrue(((RadioButton) controller.get().findViewById(R.id.radioButton_pol)).isChecked());
        // Polish text on a button other than the language label shows the whole screen was rebuilt
        // in the new locale.
        assertEquals("Zmień hasło", text(controller.get(), R.id.btnPassChange));

        ((RadioButton) controller.get().findViewById(R.id.radioButton_sys)).performClick();
        idle();
        assertEquals("System", prefs().getString("current_language_text", null));
        // Under Robolectric's default locale, System stores "en" both as the phone's code and as
        // the current language, with "System" as the label shown.
        assertEquals("en", prefs().getString("system_language_code", null));
        assertEquals("en", prefs().getString("current_language", null));
        assertTrue(((RadioButton) controller.get().findViewById(R.id.radioButton_sys)).isChecked());
        assertEquals(english, text(controller.get(), R.id.btnPassChange));
    }

    /** With no language chosen the screens follow the phone's, which stays recorded once one is chosen. */
    @Test
    @Config(qualifiers = "ru")
    public void noLanguageChosenFollowsThePhone() throws Exception {
        // The ru qualifier plays a phone set to Russian; with no language chosen, the login hint
        // already appears in Russian.
        Activity login = start(MainActivity.class);
        assertEquals("Мастер-пароль", ((TextView) login.findViewById(R.id.passwordText)).getHint().toString());
        ActivityController<ActivitySettings> controller = settings();
        assertEquals("русский", text(controller.get(), R.id.language_textView));
        assertEquals("Сменить пароль", text(controller.get(), R.id.btnPassChange));

        ((RadioButton) controller.get().findViewById(R.id.radioButton_eng)).performClick();
        idle();
        start(MainActivity.class);
        // After English is chosen, starting the login screen again still leaves the phone's "ru"
        // under system_language_code.
        assertEquals("ru", prefs().getString("system_language_code", null));
    }

    /** The toolbar's up icon stores the switches and opens the devices; settings show them again as stored. */
    @Test
    public void backStoresTheSwitches() throws Exception {
        Activity screen = settings().get();
        // The clip helper switch is on with freshly seeded preferences, so its default is on.
        assertTrue(((CompoundButton) screen.findViewById(R.id.switch_clip_helper)).isChecked());
        // Each switch's state before the toggle is kept, so the checks hold whatever the other
        // defaults are.
        int[] toggled = {R.id.switch_Logins, R.id.switch_passwords, R.id.switch_animation, R.id.switch_clip_helper};
        boolean[] was = new boolean[toggled.length];
        for (int i = 0; i < toggled.length; i++) {
            was[i] = ((CompoundButton) screen.findViewById(toggled[i])).isChecked();
            ((CompoundButton) screen.findViewById(toggled[i])).toggle();
        }
        Toolbar toolbar = screen.findViewById(R.id.toolbar6);
        // The up icon has no id of its own, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals(BaseActivity.class, next(screen).getClass());
        // Passing the old state as the default makes a key that was never written fail the check.
        assertEquals(!was[0], prefs().getBoolean("switch_logins_state", was[0]));
        assertEquals(!was[1], prefs().getBoolean("switch_passwords_state", was[1]));
        assertEquals(!was[2], prefs().getBoolean("switch_animation_state", was[2]));
        assertEquals(!was[3], prefs().getBoolean("clip_helper_enabled", was[3]));
        // The back path also stores advertising_state as true, although this screen never touches
        // it.
        assertTrue(prefs().getBoolean("advertising_state", false));

        // A new settings screen reads the stored switch states back into the switches.
        screen = start(ActivitySettings.class);
        for (int i = 0; i < toggled.length; i++) {
            assertEquals(!was[i], ((CompoundButton) screen.findViewById(toggled[i])).isChecked());
        }
    }

    /** The password button opens the password change, the backup button the backup screen. */
    @Test
    public void buttonsOpenPasswordAndBackup() throws Exception {
        Activity screen = settings().get();
        click(screen, R.id.btnPassChange);
        assertEquals(PasswordActivity.class, next(screen).getClass());
        screen = start(ActivitySettings.class);
        click(screen, R.id.btnBackup);
        // The backup intent is only inspected, not started, and carries the extra Action set to
        // "default".
        Intent backup = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals("default", backup.getStringExtra("Action"));
    }

    /** The helper classes colour a toolbar, set a theme, show their dialogs and animate a press. */
    @Test
    public void helperClassesWorkOnTheAppsResources() throws Exception {
        Activity screen = settings().get();
        Toolbar toolbar = new Toolbar(screen);
        MyToolbarControl control = new MyToolbarControl();
        // commit() writes synchronously, so the helper's next read sees "green".
        prefs().edit().putString("current_theme", "green").commit();
        control.Toolbar_theme_apply(screen, toolbar);
        // The toolbar background is a plain ColorDrawable in the theme colour, 0xFF008577 for
        // green.
        assertEquals(0xFF008577, ((ColorDrawable) toolbar.getBackground()).getColor());
        // A bare Activity, built but not set up, takes the theme that MyThemeApply sets on it.
        Activity themed = Robolectric.buildActivity(Activity.class).get();
        control.MyThemeApply(themed);
        assertEquals(0xFF008577, primary(themed));
        prefs().edit().putString("current_theme", "blue").commit();
        control.Toolbar_theme_apply(screen, toolbar);
        // Blue gives 0xFF2196F3 both on the toolbar and as colorPrimary of the theme.
        assertEquals(0xFF2196F3, ((ColorDrawable) toolbar.getBackground()).getColor());
        control.MyThemeApply(themed);
        assertEquals(0xFF2196F3, primary(themed));

        My_Alert_Dialogs dialogs = new My_Alert_Dialogs();
        dialogs.startHelpDialog(screen);
        // Each dialog is checked straight after it is shown, since getLatestAlertDialog only
        // returns the newest one.
        assertEquals(screen.getString(R.string.help_message_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dialogs.passwordDialog(screen);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        // The password dialog puts copying the password on the positive button and copying the
        // login on the negative one.
        assertEquals(screen.getString(R.string.copy_password), password.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(screen.getString(R.string.copy_login), password.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialogs.backupHelpDialog(screen);
        assertEquals(screen.getString(R.string.backup_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        View view = new View(screen);
        new MyAnimation(screen).pressAnimation(view);
        // A non-null animation on the view is the only sign checked that the press animation
        // started.
        assertNotNull(view.getAnimation());
    }
}
