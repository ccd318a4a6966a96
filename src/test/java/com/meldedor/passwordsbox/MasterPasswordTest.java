/*
 * Robolectric tests of the master password: first-run setup on PasswordActivity, login on
 * MainActivity and a change started from ActivitySettings. Checks go past the screens into the
 * stored preferences and the backup file, decrypting them with Crypto.Decoder to prove which
 * password now opens them. firstSetup and changePassword fill the two-field form and return the
 * screen without advancing, so each test reads the toasts, field errors or started activity
 * itself. The first-run tests never call setUp; the login and change tests call it first, which
 * leaves PASSWORD as the master password, as the successful login(PASSWORD) shows.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {

    /**
     * Starting MainActivity with no stored password leads to the setup screen, which next returns;
     * both fields are filled and confirmed.
     */
    private Activity firstSetup(String first, String second) throws Exception {
        Activity setup = next(start(MainActivity.class));
        type(setup, R.id.editText_pass_1, first);
        type(setup, R.id.editText_pass_2, second);
        click(setup, R.id.btnPassComf);
        return setup;
    }

    /**
     * Returns the field's error as a String, or null when none is set, so it can be compared with
     * a resource string.
     */
    private String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** First run: two equal passwords are saved, then the recovery dialog leads to the backup screen. */
    @Test
    public void firstRunSavesThePasswordAndAsksAboutABackup() throws Exception {
        Activity setup = next(start(MainActivity.class));
        assertEquals(PasswordActivity.class, setup.getClass());
        // The old-password field stays hidden in first-run mode; changePassword checks that it is
        // visible in change mode.
        assertEquals(View.INVISIBLE, setup.findViewById(R.id.editTextOld).getVisibility());
        assertEquals(setup.getString(R.string.password_text),
                ((Toolbar) setup.findViewById(R.id.toolbar_passw)).getTitle().toString());

        setup = firstSetup(PASSWORD, PASSWORD);
        assertEquals(setup.getString(R.string.passw_saved), ShadowToast.getTextOfLatestToast());
        // PAROLE decrypts to checkingText with the master password, and HashKey decrypts to the
        // master password itself with the fixed key shown.
        assertEquals(MainActivity.checkingText, new Crypto(app()).Decoder(prefs().getString("PAROLE", ""), PASSWORD));
        assertEquals(PASSWORD, new Crypto(app()).Decoder(prefs().getString("HashKey", ""), "Data format is not correct"));
        AlertDialog recovery = (AlertDialog) dialog();
        assertTrue(recovery.isShowing());
        // Positive on the recovery dialog starts BackupActivity with Action exist; the negative
        // button, tested after a reset, gives Action new.
        recovery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent backup = shadowOf(setup).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals("exist", backup.getStringExtra("Action"));

        // Clearing all preferences makes the next MainActivity start behave as a first run again.
        prefs().edit().clear().commit();
        setup = firstSetup(PASSWORD, PASSWORD);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("new", shadowOf(setup).getNextStartedActivity().getStringExtra("Action"));
    }

    /** A password of 3 characters or with a non-ASCII one, or two different entries, save nothing. */
    @Test
    public void badNewPasswordsAreRefused() throws Exception {
        // abc is too short and pässwort holds ä, a non-ASCII letter; each must set the format
        // error on both fields.
        for (String bad : Arrays.asList("abc", "pässwort")) {
            Activity setup = firstSetup(bad, bad);
            assertEquals(setup.getString(R.string.incorrectPasswordFormat), error(setup, R.id.editText_pass_1));
            assertEquals(setup.getString(R.string.incorrectPasswordFormat), error(setup, R.id.editText_pass_2));
        }
        // The entries differ only by a trailing x, so only a toast results, and none of these
        // attempts writes PAROLE or HashKey.
        Activity setup = firstSetup(PASSWORD, PASSWORD + "x");
        assertEquals(setup.getString(R.string.passw_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("PAROLE"));
        assertFalse(prefs().contains("HashKey"));
    }

    /** The right master password opens the devices; a wrong or empty one shows an error. */
    @Test
    public void loginChecksTheMasterPassword() throws Exception {
        setUp();
        // The empty string gets the same wrong-password error as a wrong one, and no screen is
        // started.
        for (String wrong : Arrays.asList("wrong22", "")) {
            Activity login = login(wrong);
            assertEquals(login.getString(R.string.wrong_password), error(login, R.id.passwordText));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        Activity login = login(PASSWORD);
        assertEquals(BaseActivity.class, next(login).getClass());
        assertTrue(login.isFinishing());
    }

    /**
     * Opens the change form from settings, fills the old password and the new one twice, confirms,
     * and returns the form.
     */
    private Activity changePassword(String old, String changed) throws Exception {
        Activity settings = start(ActivitySettings.class);
        click(settings, R.id.btnPassChange);
        Activity change = next(settings);
        assertEquals(View.VISIBLE, change.findViewById(R.id.editTextOld).getVisibility());
        type(change, R.id.editTextOld, old);
        type(change, R.id.editText_pass_1, changed);
        type(change, R.id.editText_pass_2, changed);
        click(change, R.id.btnPassComf);
        return change;
    }

    /** A change re-encrypts every device and entry, also after a device was deleted, and the backup file. */
    @Test
    public void changeKeepsEveryDeviceAndEntryReadable() throws Exception {
        File backup = setUp();
        storeDevice(1, 1, "Alpha", "mail A", PASSWORD);
        storeDevice(2, 2, "Beta", "mail B", PASSWORD);
        storeDevice(3, 3, "Gamma", "mail C", PASSWORD);
        // Devcode 0 makes Activity_Edit_Device delete Alpha, so the change runs over the two
        // devices that remain.
        prefs().edit().putInt("Devcode", 0).commit();
        Activity edit = start(Activity_Edit_Device.class);
        click(edit, R.id.btnDelete);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BaseActivity.class, next(edit).getClass());

        // A wrong old password gives the mismatch toast and leaves PAROLE readable with the old
        // password.
        Activity change = changePassword(PASSWORD + "x", "changed9");
        assertEquals(change.getString(R.string.passw_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.checkingText, new Crypto(app()).Decoder(prefs().getString("PAROLE", ""), PASSWORD));

        change = changePassword(PASSWORD, "changed9");
        assertEquals(ActivitySettings.class, next(change).getClass());
        // The backup file is rewritten under the new password; values are trimmed before decoding,
        // and NAME_2 holds Gamma.
        JSONObject saved = new JSONObject(read(backup));
        assertEquals(MainActivity.checkingText, new Crypto(app()).Decoder(saved.getString("PAROLE").trim(), "changed9"));
        assertEquals("Gamma", new Crypto(app()).Decoder(saved.getString("NAME_2").trim(), "changed9"));
        // The old password no longer logs in; the new one opens a list of Beta and Gamma with
        // their info lines.
        assertNull(shadowOf(login(PASSWORD)).getNextStartedActivity());
        Activity base = next(login("changed9"));
        assertEquals(Arrays.asList("Beta", "Gamma"), rows(base, R.id.devName_text));
        assertEquals(Arrays.asList("Beta info", "Gamma info"), rows(base, R.id.devNumber_text));
        // Position 1 is Gamma, the second remaining device; its single entry must decrypt to the
        // name, login and password stored for it.
        list(base).performItemClick(null, 1, 1);
        Activity entries = next(base);
        assertEquals("Gamma", ((Toolbar) entries.findViewById(R.id.toolbar2)).getTitle().toString());
        assertEquals(Arrays.asList("mail C"), rows(entries, R.id.text_view_cat_name));
        assertEquals(Arrays.asList("mail C login"), rows(entries, R.id.text_View_middle));
        assertEquals(Arrays.asList("mail C password"), rows(entries, R.id.text_View_phone));
    }
}
