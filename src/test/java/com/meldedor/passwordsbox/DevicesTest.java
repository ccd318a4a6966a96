/*
 * Robolectric tests of the device list in BaseActivity and the screens it opens: adding, opening,
 * editing, deleting and reordering devices, and the menu. Each test starts from setUp's stored
 * state, with a backup file and a fresh BaseActivity. Devices are added through the new-device
 * form, while entries are written straight into the preferences, encrypted with PASSWORD. Rows are
 * read back as name|number|entry count strings, so one comparison checks both the text and the
 * counts.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list and its screens, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The backup file from setUp, which the delete test reads to see what reached it.
     */
    private File backup;
    private BaseActivity base;

    @Before
    public void open() throws Exception {
        backup = setUp();
        base = start(BaseActivity.class);
    }

    private void add(String... devices) throws Exception {
        // Takes name and number pairs. Each Create returns a new BaseActivity, which replaces base
        // so that later menus act on the current screen. An odd number of arguments fails on the
        // missing last number.
        for (int i = 0; i < devices.length; i += 2) {
            menu(base, R.id.addDevice);
            Activity form = next(base);
            type(form, R.id.editText2, devices[i]);
            type(form, R.id.editText3, devices[i + 1]);
            click(form, R.id.btnCreate);
            base = (BaseActivity) next(form);
        }
    }

    /** A third device needs Pro, which only a test can grant here. */
    private static void pro() {
        // The same flag GoProPurchase sets once the Pro item is owned.
        prefs().edit().putBoolean("patterns_to_devices", true).commit();
    }

    private static String secret(String text) {
        // Encodes under PASSWORD, the same form in which entry stores its fields.
        return new Crypto(app()).Encoder(text, PASSWORD);
    }

    private void entry(int slot, int i, String name, String password) {
        // Keys use the device id kept under Device_<slot>_id. Fields 0, 1 and 4 hold the encoded
        // name, login and password, and field 3 holds a colour string. total_items becomes i + 1,
        // so entries must be added from 0 upward: entry(2, 1, ...) sets 2.
        String key = "device_" + prefs().getString("Device_" + slot + "_id", "") + "_patterns_";
        prefs().edit().putString(key + i + "_0", secret(name)).putString(key + i + "_1", secret("login"))
                .putString(key + i + "_3", "#F81203").putString(key + i + "_4", secret(password))
                .putInt(key + "total_items", i + 1).commit();
    }


    private List<String> rows() {
        ListView list = list(base);
        List<String> rows = new ArrayList<>();
        // Only row children already laid out are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.devName_text) + "|" + text(row, R.id.devNumber_text) + "|"
                    + text(row, R.id.textView_total_items));
        }
        return rows;
    }

    private Activity folder(int row) throws Exception {
        // Taps the folder button in the given row and returns the screen it opens, the edit form.
        list(base).getChildAt(row).findViewById(R.id.Button_Dev_Edit).performClick();
        waitTimers();
        return next(base);
    }

    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    private static void shows(int title, String message) {
        // Reads the latest framework AlertDialog, the kind that the about and help items show.
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app().getString(title), shown.getTitle().toString());
        assertEquals(message, shown.getMessage().toString());
    }

    /** Add: Create lists the device with 0 entries; an empty name is refused with fill_fields. */
    @Test
    public void addShowsTheDeviceInTheList() throws Exception {
        add("Router", "admin");
        assertEquals(Arrays.asList("Router|admin|0"), rows());

        menu(base, R.id.addDevice);
        Activity form = next(base);
        click(form, R.id.btnCreate);
        assertEquals(app().getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast());
        // A refused Create leaves the form open and the device count at 1.
        assertFalse(form.isFinishing());
        assertEquals(1, prefs().getInt("total_Devices", 0));
    }

    /** Open: a tap shows Activity_Patterns with only that device's entries, titled with its name. */
    @Test
    public void tapOpensTheDevicesEntries() throws Exception {
        add("Home", "h", "Work", "w");
        entry(1, 0, "Mail", "p1");
        entry(2, 0, "Vpn", "p2");
        entry(2, 1, "Git", "p3");
        // Restarted because the entries were written to the preferences after the list was shown.
        base = start(BaseActivity.class);
        // Row 1 is Work, and only its two entries appear, in index order.
        shadowOf(list(base)).performItemClick(1);
        Activity patterns = next(base);
        ListView entries = list(patterns);
        assertEquals(2, entries.getChildCount());
        assertEquals("Vpn", text(entries.getChildAt(0), R.id.text_view_cat_name));
        assertEquals("Git", text(entries.getChildAt(1), R.id.text_view_cat_name));
        assertEquals("Work", ((Toolbar) patterns.findViewById(R.id.toolbar2)).getTitle().toString());
    }

    /** Edit: the folder icon opens the filled form; Save stores the change, Cancel keeps the old. */
    @Test
    public void folderIconEditsTheDevice() throws Exception {
        add("Home", "h", "Work", "w");
        Activity edit = folder(1);
        View form = edit.getWindow().getDecorView();
        // The form is filled from the second device.
        assertEquals("Work|w", text(form, R.id.editText_1) + "|" + text(form, R.id.editText_2));
        type(edit, R.id.editText_1, "Office");
        type(edit, R.id.editText_2, "o");
        click(edit, R.id.btnSave);
        base = (BaseActivity) next(edit);
        assertEquals(Arrays.asList("Home|h|0", "Office|o|0"), rows());

        edit = folder(0);
        type(edit, R.id.editText_1, "Lost");
        // Cancel discards the typed name, so the rows stay as saved.
        click(edit, R.id.btnCancel);
        base = (BaseActivity) next(edit);
        assertEquals(Arrays.asList("Home|h|0", "Office|o|0"), rows());
    }

    /** Delete: Cancel keeps the device; OK removes it and its entries and moves the next ones up. */
    @Test
    public void deleteRemovesTheDeviceAndItsEntries() throws Exception {
        // A third device needs Pro.
        pro();
        add("A", "a", "B", "b", "C", "c");
        entry(2, 0, "Vpn", "p2");
        entry(3, 0, "Git", "p3");
        base = start(BaseActivity.class);
        Activity edit = folder(1);
        click(edit, R.id.btnDelete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(3, prefs().getInt("total_Devices", 0));

        click(edit, R.id.btnDelete);
        // OK deletes B. C moves up into its place with its one entry, so the rows read A|a|0 and
        // C|c|1.
        answer(DialogInterface.BUTTON_POSITIVE);
        base = (BaseActivity) next(edit);
        assertEquals(Arrays.asList("A|a|0", "C|c|1"), rows());
        assertEquals(2, prefs().getInt("total_Devices", 0));
        // JSON escapes slashes as \/, and encoded text may contain slashes, so they are unescaped
        // before searching. The encoded value is trimmed, as FileWork trims stored text before
        // decoding.
        String saved = read(backup).replace("\\/", "/");
        assertTrue(saved.contains(secret("p3").trim()));
        // The deleted device's entry must be gone from the file, which shows that deleting
        // rewrites the backup.
        assertFalse("the deleted entry's password stays in the backup", saved.contains(secret("p2").trim()));
    }

    /** Move: a long press marks, the next tap moves, the order lasts; Back cancels a mark. */
    @Test
    public void longPressAndTapMoveADevice() throws Exception {
        pro();
        add("A", "a", "B", "b", "C", "c");
        entry(1, 0, "Mail", "p1");
        base = start(BaseActivity.class);
        ListView list = list(base);
        // The long press on row 0 marks A, shows sort_guide and greys one row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(app().getString(R.string.sort_guide), ShadowToast.getTextOfLatestToast());
        assertEquals(1, greyRows(base));
        // A tap on row 2 moves A to the end together with its entry count, and clears the mark.
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals(Arrays.asList("B|b|0", "C|c|0", "A|a|1"), rows());
        assertEquals(0, greyRows(base));
        // A new BaseActivity shows the same order, so the move was stored.
        base = start(BaseActivity.class);
        assertEquals(Arrays.asList("B|b|0", "C|c|0", "A|a|1"), rows());

        list = list(base);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Back with a mark set clears the mark instead of leaving. The next tap then opens the
        // entries as usual, and the order stays.
        base.onBackPressed();
        assertFalse(base.isFinishing());
        assertEquals(0, greyRows(base));
        shadowOf(list(base)).performItemClick(2);
        assertEquals(Activity_Patterns.class, next(base).getClass());
        assertEquals(Arrays.asList("B|b|0", "C|c|0", "A|a|1"), rows());
    }

    /** Menu: about, help, rate, settings and close; the first backup leads to the greeting. */
    @Test
    public void menuItemsAndGreeting() throws Exception {
        menu(base, R.id.menu_about);
        shows(R.string.app_name, app().getString(R.string.version) + "  1.22");
        menu(base, R.id.help);
        shows(R.string.help_message_title, app().getString(R.string.help_message_text));
        menu(base, R.id.menu_rate);
        Intent rate = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store's details page for this package.
        assertEquals("market://details?id=com.meldedor.passwordsbox", rate.getDataString());
        menu(base, R.id.menu_settings);
        assertEquals(ActivitySettings.class, next(base).getClass());
        base = start(BaseActivity.class);
        menu(base, R.id.menu_close);
        assertTrue(base.isFinishing());

        // Without BackupFileUri, BaseActivity first opens another screen. Its OK asks for a
        // document, which is answered with the backup file, and then the greeting shows.
        prefs().edit().remove("BackupFileUri").commit();
        Activity first = next(start(BaseActivity.class));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(backup)));
        next(first);
        shows(R.string.greeting, app().getString(R.string.you_can_start));
    }
}
