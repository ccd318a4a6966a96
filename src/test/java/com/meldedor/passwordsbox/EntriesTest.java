/*
 * Robolectric tests that drive one device's entries list screen by screen. They cover adding,
 * masking, editing, deleting, reordering, copying and help. Every test begins with device(), which
 * calls setUp and walks from the device list into a new device's entries. add and edit then chain
 * forward, each returning the activity that the previous screen started, found with next. The row
 * helpers read the ListView that list returns, so name and colour checks reflect the rows as they
 * are currently laid out. One test writes stored preferences directly, then restarts the entries
 * screen to reach a state that the screens alone cannot produce.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A device's entries, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    /**
     * The fill a button is expected to have after btn_red is chosen, compared with what colour()
     * reads.
     */
    private static final int RED = Color.parseColor("#F81203");

    /** Creates and opens a device, after flipping these settings switches. */
    private Activity device(int... switches) throws Exception {
        // setUp runs before the first screen starts, so each test here begins from the state it
        // prepares.
        setUp();
        Activity base = start(BaseActivity.class);
        // With no switches the settings screen is skipped. With any switches, Back from settings
        // yields a new device list, which replaces base before the add menu is used.
        if (switches.length > 0) {
            menu(base, R.id.menu_settings);
            Activity settings = next(base);
            for (int id : switches) click(settings, id);
            settings.onBackPressed();
            base = next(settings);
        }
        menu(base, R.id.addDevice);
        Activity create = next(base);
        type(create, R.id.editText2, "Laptop");
        click(create, R.id.btnCreate);
        base = next(create);
        // The device is always named Laptop and row 0 is tapped, so the new device is expected to
        // be the first row.
        tap(base, 0);
        return next(base);
    }

    /**
     * Fills name, login and password on the new-entry form, clicks the colour button whose id is
     * passed, saves, and returns the entries screen that Save started.
     */
    private Activity add(Activity entries, String name, String login, String password, int colour)
            throws Exception {
        menu(entries, R.id.addPattern);
        Activity item = next(entries);
        type(item, R.id.editText_1, name);
        type(item, R.id.editText_2, login);
        type(item, R.id.editText_4, password);
        click(item, colour);
        click(item, R.id.btnSave);
        return next(item);
    }

    /**
     * Builds a new device whose entries are the given names in order, each green with login l and
     * password p; entries("A0", "B1") gives rows A0 then B1.
     */
    private Activity entries(String... names) throws Exception {
        Activity entries = device();
        for (String name : names) entries = add(entries, name, "l", "p", R.id.btn_green);
        return entries;
    }

    /**
     * Passes the index as the position and as the id, then runs idle so the click's effects are
     * processed before the next check.
     */
    private static void tap(Activity screen, int row) {
        ListView list = list(screen);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    /**
     * getChildAt counts only the child views that exist on screen, so these helpers assume the
     * rows under test are all visible.
     */
    private static View row(Activity entries, int row) {
        return list(entries).getChildAt(row);
    }

    /**
     * Opens an entry through its coloured letter button rather than a row tap, and returns the
     * form that button started.
     */
    private static Activity edit(Activity entries, int row) throws Exception {
        row(entries, row).findViewById(R.id.button_item_pattern).performClick();
        idle();
        return next(entries);
    }


    /**
     * Reads the text held by the TextView's Layout, which is what is drawn, so a transformation
     * such as masking shows up here.
     */
    private static String drawn(View row, int id) {
        return ((TextView) row.findViewById(id)).getLayout().getText().toString();
    }

    private static int colour(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Joins the name of each row with single spaces, e.g. "A0 C2 B1 D3", so an order check is one
     * string comparison.
     */
    private static String names(Activity entries) {
        return String.join(" ", rows(entries, R.id.text_view_cat_name));
    }

    /** Add: "new" mode; no name is refused; a saved entry shows as a numbered row. */
    @Test
    public void addShowsTheEntryAsANumberedRow() throws Exception {
        Activity entries = device();
        menu(entries, R.id.addPattern);
        Activity item = next(entries);
        assertFalse(item.findViewById(R.id.btnDelete).isEnabled());
        assertEquals(Color.parseColor("#008577"), colour(item.findViewById(R.id.btn_color)));
        type(item, R.id.editText_2, "bob");
        // The name is still empty while the login is filled, so Save must show the fill-fields
        // toast and start nothing.
        click(item, R.id.btnSave);
        assertEquals(item.getString(R.string.fill_pattern_fields),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(item).getNextStartedActivity());
        type(item, R.id.editText_1, "Mail");
        type(item, R.id.editText_4, "pw1");
        click(item, R.id.btn_red);
        click(item, R.id.btnSave);
        entries = next(item);
        assertEquals("Mail", names(entries));
        View row = row(entries, 0);
        assertEquals("1", text(row, R.id.textView_number));
        assertEquals("bob", text(row, R.id.text_View_middle));
        assertEquals("pw1", text(row, R.id.text_View_phone));
        // The row's button shows the first letter of the name, M for Mail, in the chosen red;
        // numbering starts at 1 for row 0.
        assertEquals("M", text(row, R.id.button_item_pattern));
        assertEquals(RED, colour(row.findViewById(R.id.button_item_pattern)));
    }

    /** Show or hide: logins and passwords are masked unless the settings switches are on. */
    @Test
    public void loginsAndPasswordsAreMaskedUnlessShown() throws Exception {
        View row = row(add(device(), "Mail", "bob", "pw1", R.id.btn_red), 0);
        // Each masked value is drawn as three bullet characters, the length of both bob and pw1.
        assertEquals("\u2022\u2022\u2022", drawn(row, R.id.text_View_middle));
        assertEquals("\u2022\u2022\u2022", drawn(row, R.id.text_View_phone));
        // Back from this directly started settings screen leads to the device list, and tapping
        // row 0 reopens the device so its rows are rebuilt under the new settings.
        Activity settings = start(ActivitySettings.class);
        click(settings, R.id.switch_Logins);
        click(settings, R.id.switch_passwords);
        settings.onBackPressed();
        Activity base = next(settings);
        tap(base, 0);
        row = row(next(base), 0);
        assertEquals("bob", drawn(row, R.id.text_View_middle));
        assertEquals("pw1", drawn(row, R.id.text_View_phone));
    }

    /** Edit: the colour button opens the entry's fields and colour; Save stores changes. */
    @Test
    public void editShowsTheEntryAndSavesChanges() throws Exception {
        Activity item = edit(add(device(), "Mail", "bob", "pw1", R.id.btn_red), 0);
        // Unlike new mode, Delete is enabled when an existing entry is opened.
        assertTrue(item.findViewById(R.id.btnDelete).isEnabled());
        View form = item.getWindow().getDecorView();
        assertEquals("Mail", text(form, R.id.editText_1));
        assertEquals("bob", text(form, R.id.editText_2));
        assertEquals("pw1", text(form, R.id.editText_4));
        assertEquals(RED, colour(form.findViewById(R.id.btn_color)));
        type(item, R.id.editText_2, "alice");
        click(item, R.id.btn_blue);
        click(item, R.id.btnSave);
        Activity entries = next(item);
        assertEquals("Mail", names(entries));
        View row = row(entries, 0);
        assertEquals("alice", text(row, R.id.text_View_middle));
        assertEquals(Color.parseColor("#2196F3"),
                colour(row.findViewById(R.id.button_item_pattern)));

        // An entry with no colour stored opens in the new entry's green under the first start's "green" theme.
        prefs().edit().putString("current_theme", "green")
                .remove("device_" + prefs().getString("CURRENT_DEVICE", "") + "_patterns_0_3").commit();
        // Restarting Activity_Patterns reloads the rows from preferences after the direct edit
        // above.
        item = edit(start(Activity_Patterns.class), 0);
        assertEquals(Color.parseColor("#008577"), colour(item.findViewById(R.id.btn_color)));
    }

    /** Delete asks first; Cancel keeps the entry; OK removes it, the later ones move up. */
    @Test
    public void deleteAsksThenRemovesTheEntry() throws Exception {
        Activity item = edit(entries("Alpha", "Beta", "Gamma"), 1);
        click(item, R.id.btnDelete);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(item.getString(R.string.delete_dialog_message),
                shadowOf(ask).getMessage().toString());
        // Cancel must leave the form open and start nothing, so Delete is clicked again to reach
        // OK.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(item).getNextStartedActivity());
        click(item, R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Removing row 1 of three leaves Alpha and Gamma, in order.
        assertEquals("Alpha Gamma", names(next(item)));
    }

    /** Move: long press row 1, tap row 2 moves it there; Back while marked cancels. */
    @Test
    public void longPressThenTapMovesTheEntry() throws Exception {
        Activity entries = entries("A0", "B1", "C2", "D3");
        row(entries, 1).performLongClick();
        idle();
        assertEquals(entries.getString(R.string.sort_guide), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GRAY, ((ColorDrawable) row(entries, 1).getBackground()).getColor());
        // With B1 marked, tapping row 2 (C2) puts B1 there, so the two swap and no row stays grey.
        tap(entries, 2);
        assertEquals("A0 C2 B1 D3", names(entries));
        assertEquals(0, greyRows(entries));
        // A second mark, on row 0, is cancelled with Back, which must neither start a screen nor
        // leave a grey row.
        row(entries, 0).performLongClick();
        idle();
        entries.onBackPressed();
        idle();
        assertEquals(0, greyRows(entries));
        assertNull(shadowOf(entries).getNextStartedActivity());
        // With no mark left, tapping row 3 must leave the order from the first move unchanged.
        tap(entries, 3);
        assertEquals("A0 C2 B1 D3", names(entries));
        waitTimers();
    }

    /** Copy: with the clipboard helper off, a tap opens the copy dialog; its buttons copy. */
    @Test
    public void copyDialogPutsEachFieldOnTheClipboard() throws Exception {
        Activity entries = add(device(R.id.switch_clip_helper), "Mail", "bob", "pw1", R.id.btn_red);
        tap(entries, 0);
        Dialog copy = dialog();
        assertTrue(copy.isShowing());
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        int[] buttons = {R.id.button_name, R.id.button_login, R.id.Button_password};
        String[] fields = {"Mail", "bob", "pw1"};
        for (int i = 0; i < buttons.length; i++) {
            // Reset clears earlier toasts, so each pass checks the toast raised by its own click.
            ShadowToast.reset();
            copy.findViewById(buttons[i]).performClick();
            idle();
            // buttons and fields pair by index: the name button copies Mail, login copies bob,
            // password copies pw1.
            assertEquals(fields[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(entries.getString(R.string.copyed), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Help shows its title and text; Back opens BaseActivity. */
    @Test
    public void helpThenBackToTheDevices() throws Exception {
        Activity entries = device();
        menu(entries, R.id.help);
        AlertDialog help = (AlertDialog) dialog();
        assertEquals(entries.getString(R.string.help_message_title),
                shadowOf(help).getTitle().toString());
        assertEquals(entries.getString(R.string.help_message_text),
                shadowOf(help).getMessage().toString());
        entries.onBackPressed();
        idle();
        assertEquals(BaseActivity.class, next(entries).getClass());
    }
}
