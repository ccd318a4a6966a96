package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;

/** The fingerprint login through MainActivity, on a phone with a sensor and on one without. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FingerprintLoginTest {

    private ShadowFingerprintManager sensor;

    /** Plays a phone with a fingerprint sensor, a secure lock screen and an enrolled finger. */
    private void phoneWithSensor() {
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    /** With the sensor ready a typed login keeps the password, encrypted, for the finger. */
    @Test
    public void typedLoginKeepsThePasswordForTheFinger() throws Exception {
        phoneWithSensor();
        setUp();
        assertEquals(BaseActivity.class, next(login(PASSWORD)).getClass());
        String stored = prefs().getString(MainActivity.KEY_PASSWORD, null);
        assertNotEquals(null, stored);
        assertFalse(stored.contains(PASSWORD));
    }

    /** The next start asks for a finger: a rejected one changes nothing, an accepted one logs in. */
    @Test
    public void fingerLogsInOnTheNextStart() throws Exception {
        phoneWithSensor();
        setUp();
        next(login(PASSWORD));

        Activity login = start(MainActivity.class);
        sensor.authenticationFails();
        idle();
        assertEquals("", ((EditText) login.findViewById(R.id.passwordText)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        sensor.authenticationSucceeds();
        idle();
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.passwordText)).getText().toString());
        assertEquals(BaseActivity.class, next(login).getClass());
    }

    /** Without a sensor the typed login works and no password is kept for a finger. */
    @Test
    public void withoutASensorNothingIsStored() throws Exception {
        setUp();
        assertEquals(BaseActivity.class, next(login(PASSWORD)).getClass());
        assertFalse(prefs().contains(MainActivity.KEY_PASSWORD));
    }
}
