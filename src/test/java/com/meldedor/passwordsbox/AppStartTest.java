/*
 * Robolectric tests of how the app starts. Each test resolves the package's launcher intent,
 * checks that it names MainActivity, builds that activity with the intent, and then asserts where
 * the start leads: to the password setup screen when no master password is stored, or to the login
 * fields when one is. A further test starts each screen in turn to check that its layout inflates,
 * and checks three toolbars for a navigation icon.
 */
package com.meldedor.passwordsbox;

import static com.meldedor.passwordsbox.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's intent opens MainActivity, as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Fails early if the manifest has no launcher entry, or if that entry resolves to another
     * class, before setup() drives the activity through its lifecycle.
     */
    private Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunOpensThePasswordSetup() throws Exception {
        Activity main = launch();
        // On a first run nothing is stored, so MainActivity must hand over to another screen.
        Activity next = next(main);
        System.out.println("First run: " + main.getLocalClassName() + " opened " + next.getLocalClassName());
        assertEquals(PasswordActivity.class, next.getClass());
    }

    @Test
    public void withAPasswordStoredItShowsTheLogin() {
        setMasterPassword(PASSWORD);
        Activity main = launch();
        System.out.println("With a master password: " + main.getLocalClassName() + " shows the login, "
                + "field " + main.getResources().getResourceEntryName(R.id.passwordText));
        // No activity was started, so the login stays on MainActivity itself.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.passwordText));
        assertNotNull(main.findViewById(R.id.button_ok));
    }

    @Test
    public void everyScreenOpensItsLayout() throws Exception {
        // setUp prepares stored state, so each screen opens as it would in use.
        setUp();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(BaseActivity.class, PasswordActivity.class,
                ActivitySettings.class, ActivityNewDevice.class, Activity_Edit_Device.class,
                Activity_Patterns.class, Activity_Pattern_Item.class)) {
            assertNotNull(screen.getSimpleName(), start(screen).findViewById(android.R.id.content));
        }
        // BackupActivity is started with an Action extra of "default", as BackupTest does for the
        // settings path.
        Activity backup = start(BackupActivity.class, new Intent(app(), BackupActivity.class).putExtra("Action", "default"));
        assertNotNull(backup.findViewById(R.id.textView10));
        assertNotNull(((Toolbar) backup.findViewById(R.id.toolbar_backup)).getNavigationIcon());
        assertNotNull(((Toolbar) start(PasswordActivity.class).findViewById(R.id.toolbar_passw)).getNavigationIcon());
        assertNotNull(((Toolbar) start(Activity_Patterns.class).findViewById(R.id.toolbar2)).getNavigationIcon());
    }
}
