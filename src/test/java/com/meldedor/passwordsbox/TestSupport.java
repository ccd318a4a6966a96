package com.meldedor.passwordsbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as a user: open screens, type, tap, and follow the screens the app opens. */
final class TestSupport {
    static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A master password stored as PasswordActivity stores it. */
    static void setMasterPassword(String password) {
        Crypto crypto = new Crypto(app());
        prefs().edit()
                .putString("PAROLE", crypto.Encoder(MainActivity.checkingText, password))
                .putString("HashKey", crypto.Encoder(password, "Data format is not correct"))
                .commit();
    }

    /** A master password and a backup file, as after the first start. */
    static File setUp() throws IOException {
        setMasterPassword(PASSWORD);
        File file = File.createTempFile("passbackup", ".txt");
        file.deleteOnExit();
        prefs().edit().putString("BackupFileUri", Uri.fromFile(file).toString()).commit();
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that {@code from} opened last, started with its intent. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was opened from " + from.getLocalClassName());
        }
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' short timers fire and runs what they post. */
    static void waitTimers() throws InterruptedException {
        Thread.sleep(700);
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Types {@code password} into the login screen and taps OK. */
    static Activity login(String password) {
        Activity login = start(MainActivity.class);
        type(login, R.id.passwordText, password);
        click(login, R.id.button_ok);
        return login;
    }

    static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static ListView list(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many of the list's rows show the grey of a row marked for moving. */
    static int greyRows(Activity screen) {
        ListView list = list(screen);
        int grey = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable background = list.getChildAt(i).getBackground();
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.GRAY) grey++;
        }
        return grey;
    }

    /** The texts that the list's rows show in the view {@code id}. */
    static List<String> rows(Activity screen, int id) {
        ListView list = list(screen);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * A device with one entry, stored in slot {@code slot} under {@code id} as ActivityNewDevice and
     * Activity_Pattern_Item store them, encrypted with {@code password}.
     */
    static void storeDevice(int slot, int id, String name, String entry, String password) {
        Crypto crypto = new Crypto(app());
        String entryKey = "device_" + id + "_patterns_0_";
        prefs().edit()
                .putString("NAME_" + slot, crypto.Encoder(name, password))
                .putString("PHONE_" + slot, crypto.Encoder(name + " info", password))
                .putBoolean("DEVICE_" + slot, true)
                .putString("Device_" + slot + "_id", String.valueOf(id))
                .putBoolean("Device_" + id + "_id_present", true)
                .putInt("total_Devices", slot)
                .putString(entryKey + "0", crypto.Encoder(entry, password))
                .putString(entryKey + "1", crypto.Encoder(entry + " login", password))
                .putString(entryKey + "3", "#2196F3")
                .putString(entryKey + "4", crypto.Encoder(entry + " password", password))
                .putInt("device_" + id + "_patterns_total_items", 1)
                .commit();
    }
}
