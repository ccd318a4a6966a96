/*
 * Robolectric tests of ClipboardHelperService, the floating helper that receives an entry's name,
 * login and password in a "data_array" extra. Its floating views are found through the shadow
 * window manager by their text or drawable resource, and are then tapped or touched directly. The
 * tests cover how Activity_Patterns starts the helper after asking for the overlay permission, the
 * copying of each item with a temporary caption, the long-press exit cross that stops the service
 * and keeps the head's position, and the restart icon.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The floating clipboard helper, started as Activity_Patterns starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperServiceTest {

    /**
     * Kept in a field so that a test can reach the running service and destroy it.
     */
    private ServiceController<ClipboardHelperService> service;

    private void launch(Intent intent) throws InterruptedException {
        // startCommand(0, 1) passes no flags and start id 1, as for the service's first start.
        service = Robolectric.buildService(ClipboardHelperService.class, intent).create().startCommand(0, 1);
        waitTimers();
    }

    private void launch(String name, String login, String password) throws InterruptedException {
        launch(new Intent(app(), ClipboardHelperService.class)
                .putExtra("data_array", new String[] {name, login, password}));
    }

    private static List<View> views() {
        // Every view the service has added to the window manager, which is how the helper floats
        // its views.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The floating view showing the string or drawable {@code res}. */
    private static View view(int res) {
        for (View v : views()) {
            // A TextView matches by its current text, so an item that is showing a temporary
            // caption is not found. An ImageView matches by the resource its drawable was created
            // from.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(app().getString(res))
                    || v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) {
                return v;
            }
        }
        throw new AssertionError("no floating view for " + app().getResources().getResourceEntryName(res));
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip; this fails if nothing has been
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a new event with equal down and event times, at x and y relative to the view,
        // with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** An entry tap asks for the overlay permission and starts the helper with the entry; its items show. */
    @Test
    public void entryTapAsksForOverlayAndStartsTheHelper() throws Exception {
        setMasterPassword(PASSWORD);
        prefs().edit().putString("CURRENT_DEVICE", "1").commit();
        Activity entries = start(Activity_Patterns.class);
        menu(entries, R.id.addPattern);
        Activity entry = next(entries);
        type(entry, R.id.editText_1, "mailbox");
        type(entry, R.id.editText_2, "ann@mail.example");
        type(entry, R.id.editText_4, "pw-42");
        click(entry, R.id.btnSave);
        Activity patterns = next(entry);

        // The saved entry is the list's first row. One tap on it leads to both the permission
        // request and the service start checked below.
        shadowOf(list(patterns)).performItemClick(0);
        idle();

        ShadowActivity.IntentForResult ask = shadowOf(patterns).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The permission request names this package, so the settings page opens for this app.
        assertEquals("package:com.meldedor.passwordsbox", ask.intent.getDataString());
        Intent started = shadowOf(patterns).getNextStartedService();
        assertEquals(ClipboardHelperService.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new String[] {"mailbox", "ann@mail.example", "pw-42"},
                started.getStringArrayExtra("data_array"));

        // The started intent is replayed into a real service instance, so the helper gets exactly
        // what Activity_Patterns sent.
        service = Robolectric.buildService(ClipboardHelperService.class, started).create().startCommand(0, 1);
        View[] items = {view(R.string.name_text), view(R.string.sms_text), view(R.string.password_text)};
        for (View item : items) {
            // The items are hidden at first and become visible only after waitTimers, so they
            // appear with a delay.
            assertEquals(View.INVISIBLE, item.getVisibility());
        }
        // The head, exit and restart images must exist from the start; view throws if any of them
        // is missing.
        view(R.mipmap.ic_launcher);
        view(R.mipmap.exit);
        view(android.R.drawable.ic_popup_sync);
        waitTimers();
        for (View item : items) {
            assertEquals(View.VISIBLE, item.getVisibility());
        }
    }

    /** A tap on an item copies its text and shows "Copied"; an empty item shows "Empty" and copies nothing. */
    @Test
    public void itemTapCopiesItsText() throws Exception {
        // An empty login exercises the "Empty" path.
        launch("mailbox", "", "pw-42");
        TextView name = (TextView) view(R.string.name_text);
        TextView login = (TextView) view(R.string.sms_text);
        TextView password = (TextView) view(R.string.password_text);

        name.performClick();
        assertEquals("mailbox", clip());
        // The caption turns to copyed_service and returns to name_text after waitTimers.
        assertEquals(app().getString(R.string.copyed_service), name.getText().toString());
        waitTimers();
        assertEquals(app().getString(R.string.name_text), name.getText().toString());

        login.performClick();
        // The empty login shows the empty caption, and the clip keeps "mailbox" from the tap
        // before.
        assertEquals(app().getString(R.string.empty), login.getText().toString());
        assertEquals("mailbox", clip());
        waitTimers();

        password.performClick();
        assertEquals("pw-42", clip());
        waitTimers();

        // Quick taps, twice on one item and then on another, each bring their captions back.
        name.performClick();
        name.performClick();
        login.performClick();
        waitTimers();
        assertEquals(app().getString(R.string.name_text), name.getText().toString());
        assertEquals(app().getString(R.string.sms_text), login.getText().toString());
    }

    /** A long press shows the exit cross; its tap stops the helper, which keeps the head's place for the next start. */
    @Test
    public void exitCrossStopsTheHelperAndKeepsItsPlace() throws Exception {
        launch("mailbox", "ann", "pw-42");
        View head = view(R.mipmap.ic_launcher);
        View exit = view(R.mipmap.exit);
        // The head's window position before the drag. A move of 100 and 50 in touch coordinates
        // should shift it by the same amounts.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        int x = params.x + 100, y = params.y + 50;
        touch(head, MotionEvent.ACTION_DOWN, 5, 5);
        touch(head, MotionEvent.ACTION_MOVE, 105, 55);
        touch(head, MotionEvent.ACTION_UP, 105, 55);
        waitTimers();

        // Held for a second before release. The helper takes this as a long press and shows the
        // exit cross.
        touch(head, MotionEvent.ACTION_DOWN, 105, 55);
        Thread.sleep(1000);
        idle();
        touch(head, MotionEvent.ACTION_UP, 105, 55);
        assertEquals(View.VISIBLE, exit.getVisibility());

        exit.performClick();
        // The cross stops the service itself. Destroying it must remove every floating view and
        // save the dragged position.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(0, views().size());
        assertEquals(x, prefs().getInt("serviceStartPosition_x", -1));
        assertEquals(y, prefs().getInt("serviceStartPosition_y", -1));

        // A fresh start places the head at the saved position.
        launch("mailbox", "ann", "pw-42");
        params = (WindowManager.LayoutParams) view(R.mipmap.ic_launcher).getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
    }

    /** The restart icon shows with the items and opens the app through PASSWORDBOX, which the manifest gives MainActivity. */
    @Test
    public void restartIconOpensTheApp() throws Exception {
        launch("mailbox", "ann", "pw-42");
        View restart = view(android.R.drawable.ic_popup_sync);
        assertEquals(View.VISIBLE, restart.getVisibility());

        restart.performClick();
        Intent opened = shadowOf(service.get()).getNextStartedActivity();
        // The custom action must resolve with MATCH_DEFAULT_ONLY, which matches only intent
        // filters that carry the DEFAULT category.
        assertEquals("android.intent.action.PASSWORDBOX", opened.getAction());
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }
}
