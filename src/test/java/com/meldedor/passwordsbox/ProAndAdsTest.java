/*
 * Robolectric tests of the free tier: the billing check, the banner ad, the limits on devices and
 * entries, the Go Pro offer and the locked ads switch. The billing library finds no store here, so
 * the app stays free and patterns_to_devices stays false. billingSetups counts the library's
 * failure log lines, which works because logBilling makes the BillingClient tag loggable before
 * each test. Limits are reached by writing devices and entries straight into preferences with
 * storeDevice and Crypto rather than through the screens.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Switch;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A free user: the billing library answers that there is no Play Store here. */
@RunWith(RobolectricTestRunner.class)
public class ProAndAdsTest {

    /**
     * Makes Log.isLoggable report true for the BillingClient tag at every level, so the billing
     * library's messages reach ShadowLog.
     */
    @Before
    public void logBilling() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
    }

    /** The billing connections the app started, each answered "Billing service unavailable". */
    private static long billingSetups() {
        // Counts failure messages: one at start, and a second once Buy opens another connection.
        return ShadowLog.getLogsForTag("BillingClient").stream()
                .filter(log -> log.msg.contains("Billing service unavailable")).count();
    }

    /** The start's purchase check leaves the app free, and the banner is asked to load. */
    @Test
    public void startChecksThePurchaseAndLoadsTheBanner() throws Exception {
        setUp();
        Activity base = start(BaseActivity.class);
        assertEquals(1, billingSetups());
        assertFalse(prefs().getBoolean("patterns_to_devices", false));
        AdView banner = base.findViewById(R.id.adViewBase);
        // The banner sits directly in constr_lay_base and has already started loading.
        assertSame(base.findViewById(R.id.constr_lay_base), banner.getParent());
        assertTrue(banner.isLoading());
    }

    /** A free user adds a second device but not a third. */
    @Test
    public void freeUserHasTwoDevices() throws Exception {
        setUp();
        // With one stored device Add opens ActivityNewDevice; once a second is stored, Add shows
        // the free-limit toast and starts nothing.
        storeDevice(1, 1, "Alpha", "mail A", PASSWORD);
        Activity base = start(BaseActivity.class);
        menu(base, R.id.addDevice);
        assertEquals(ActivityNewDevice.class, next(base).getClass());

        storeDevice(2, 2, "Beta", "mail B", PASSWORD);
        base = start(BaseActivity.class);
        menu(base, R.id.addDevice);
        assertEquals(base.getString(R.string.free_version_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(base).getNextStartedActivity());
    }

    /** A free user adds entries to a device up to ten. */
    @Test
    public void freeUserHasTenEntriesADevice() throws Exception {
        setUp();
        storeDevice(1, 1, "Alpha", "mail A", PASSWORD);
        // CURRENT_DEVICE selects device 1 for Activity_Patterns, and Add opens the form in new
        // mode, recorded as currentAction.
        prefs().edit().putString("CURRENT_DEVICE", "1").commit();
        Activity entries = start(Activity_Patterns.class);
        menu(entries, R.id.addPattern);
        assertEquals(Activity_Pattern_Item.class, next(entries).getClass());
        assertEquals("new", prefs().getString("currentAction", ""));

        Crypto crypto = new Crypto(app());
        // Writes encrypted names for indexes 1 to 9 and sets the count to 10, the number at which
        // Add is refused.
        for (int i = 1; i < 10; i++) {
            prefs().edit().putString("device_1_patterns_" + i + "_0", crypto.Encoder("mail " + i, PASSWORD)).commit();
        }
        prefs().edit().putInt("device_1_patterns_total_items", 10).commit();
        entries = start(Activity_Patterns.class);
        menu(entries, R.id.addPattern);
        assertEquals(entries.getString(R.string.free_version_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entries).getNextStartedActivity());
    }

    /** Go Pro offers the upgrade; buying starts the purchase, which ends unpaid here. */
    @Test
    public void goProStartsThePurchase() throws Exception {
        setUp();
        Activity base = start(BaseActivity.class);
        menu(base, R.id.menu_pro);
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals(base.getString(R.string.go_pro_title), shadowOf(offer).getTitle().toString());
        assertEquals(base.getString(R.string.go_pro_description), shadowOf(offer).getMessage().toString());
        assertEquals(base.getString(R.string.buy_button), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The purchase attempt fails like the start's check, so the flag stays false.
        assertEquals(2, billingSetups());
        assertFalse(prefs().getBoolean("patterns_to_devices", false));
    }

    /** In settings a free user's ads switch is on and locked. */
    @Test
    public void freeUserCannotTurnOffTheAds() throws Exception {
        setUp();
        Switch ads = start(ActivitySettings.class).findViewById(R.id.switch_ads);
        assertTrue(ads.isChecked());
        assertFalse(ads.isClickable());
    }
}
