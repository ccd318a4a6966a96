/*
 * Robolectric tests of backing up and restoring through BackupActivity, which is started with an
 * Action extra of "new", "exist" or "default". pick answers each document picker the screen opens
 * with a temporary file, so the JSON that FileWork writes can be read back and checked: its PAROLE
 * text, its device count and its encrypted names. Restoring is checked on wiped preferences under
 * a different master password, where the loaded devices and entries must still read as their
 * original text.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The backup file through BackupActivity; the host's document pickers answer with a temporary file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static File newFile() throws Exception {
        File file = File.createTempFile("passbackup", ".txt");
        // The temporary file is removed when the test JVM ends.
        file.deleteOnExit();
        return file;
    }

    private static Activity backup(String action) {
        return start(BackupActivity.class, new Intent(app(), BackupActivity.class).putExtra("Action", action));
    }

    private static void pick(Activity screen, String action, File file) {
        // Checks that the screen asked for the expected picker action, then answers that same
        // request with RESULT_OK and the file's Uri, and idles before the caller checks the
        // outcome.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A backup holding device Alpha with its entry and device Beta, added through the app. */
    private static File backupOfTwoDevices() throws Exception {
        // The file returned by setUp is the backup target. Alpha and its entry are stored
        // directly, and Beta is created through the form.
        File file = setUp();
        storeDevice(1, 1, "Alpha", "mail A", PASSWORD);
        Activity add = start(ActivityNewDevice.class);
        type(add, R.id.editText2, "Beta");
        click(add, R.id.btnCreate);
        // Create returns to BaseActivity. By then the file is expected to hold both devices.
        assertEquals(BaseActivity.class, next(add).getClass());
        return file;
    }

    /** First backup: OK asks for a new document, which is written, and the greeting opens. */
    @Test
    public void firstBackupIsWrittenAndGreets() throws Exception {
        setMasterPassword(PASSWORD);
        Activity screen = backup("new");
        assertTrue(dialog().isShowing());
        confirm();
        File file = newFile();
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, file);
        // The chosen document's Uri is kept as BackupFileUri, the key FileWork writes to.
        assertEquals(Uri.fromFile(file).toString(), prefs().getString("BackupFileUri", ""));
        // The file's PAROLE must equal the stored one, because readFileContent opens a file only
        // when that text decodes under the password given.
        assertEquals(prefs().getString("PAROLE", ""), new JSONObject(read(file)).getString("PAROLE"));
        Intent base = shadowOf(screen).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), base.getComponent().getClassName());
        // The "start" extra of App_start is what leads BaseActivity to the greeting.
        assertEquals("start", base.getStringExtra("App_start"));
    }

    /** Adding a device writes it to the backup file. */
    @Test
    public void aNewDeviceIsWrittenToTheFile() throws Exception {
        File file = backupOfTwoDevices();
        JSONObject data = new JSONObject(read(file));
        assertEquals(2, data.getInt("total_Devices"));
        // The name is stored encrypted, so it is decoded under PASSWORD to compare.
        assertEquals("Beta", new Crypto(app()).Decoder(data.getString("NAME_2"), PASSWORD));
        // A key under device_1_patterns_ shows that entries are written along with devices.
        assertTrue(data.has("device_1_patterns_0_4"));
    }

    /** A fresh install with another master password restores the file and keeps it readable. */
    @Test
    public void restoreOnAFreshInstall() throws Exception {
        File file = backupOfTwoDevices();
        // Clearing every preference and setting other22 as the master password matches a fresh
        // install. The restore must therefore re-encrypt the data from PASSWORD to other22.
        prefs().edit().clear().commit();
        setMasterPassword("other22");

        Activity screen = backup("exist");
        pick(screen, Intent.ACTION_GET_CONTENT, file);
        // The picked file's path is shown in the load field.
        assertEquals(file.getPath(), ((TextView) screen.findViewById(R.id.editTextFilePatthLoad)).getText().toString());
        type(screen, R.id.editTextLoadFilePassword, PASSWORD);
        click(screen, R.id.btn_LoadFile);
        // After loading, the dialog's OK asks for a new document to back up to, and the restored
        // data is written there.
        confirm();
        File second = newFile();
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, second);
        assertEquals(2, new JSONObject(read(second)).getInt("total_Devices"));

        Activity base = next(screen);
        // The names and the entry still read after the restore, which holds only if the data was
        // re-encrypted to other22.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(base, R.id.devName_text));
        list(base).performItemClick(null, 0, 0);
        Activity entries = next(base);
        assertEquals(Arrays.asList("mail A"), rows(entries, R.id.text_view_cat_name));
        assertEquals(Arrays.asList("mail A password"), rows(entries, R.id.text_View_phone));
    }

    /** A wrong file password changes nothing; Load with no file picked asks for one. */
    @Test
    public void wrongPasswordOrNoFileLoadsNothing() throws Exception {
        File file = backupOfTwoDevices();
        // A copy of all preferences is taken before loading, so the final equality shows that the
        // wrong password left every key unchanged.
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        Activity screen = backup("default");
        type(screen, R.id.editTextLoadFilePassword, PASSWORD);
        click(screen, R.id.btn_LoadFile);
        // No file has been picked yet, so Load only shows browse_file.
        assertEquals(screen.getString(R.string.browse_file), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.btn_Browse);
        pick(screen, Intent.ACTION_GET_CONTENT, file);
        type(screen, R.id.editTextLoadFilePassword, "wrong22");
        click(screen, R.id.btn_LoadFile);
        assertEquals(screen.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(before, prefs().getAll());
    }

    /** From settings the screen shows the backup path and saves to a newly chosen document. */
    @Test
    public void fromSettingsSaveFileWritesANewDocument() throws Exception {
        File file = setUp();
        Activity screen = backup("default");
        // textView10 shows the path of the backup file that setUp made.
        assertEquals(file.getPath(), ((TextView) screen.findViewById(R.id.textView10)).getText().toString());
        click(screen, R.id.btn_savefile);
        confirm();
        File other = newFile();
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, other);
        // Saving to another document moves BackupFileUri to it and writes the same PAROLE there.
        assertEquals(Uri.fromFile(other).toString(), prefs().getString("BackupFileUri", ""));
        assertEquals(prefs().getString("PAROLE", ""), new JSONObject(read(other)).getString("PAROLE"));
    }
}
