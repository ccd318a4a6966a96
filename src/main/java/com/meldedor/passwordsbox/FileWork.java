/*
 * Keeps the backup file: the devices and entries as they are stored in the default
 * SharedPreferences, still encrypted with the master password, plus the encoded checking text
 * "PAROLE" that tells whether a password opens the file. The file is a JSON object of those
 * preferences, written through the ContentResolver to the document kept under "BackupFileUri".
 */
package com.meldedor.passwordsbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class FileWork {

    /**
     * Names of the preferences that hold the devices and their entries; settings are not part of
     * a backup.
     */
    private static final String DATA_KEYS = "total_Devices|(NAME|PHONE|PASSWORD|DEVICE)_\\d+"
            + "|Device_\\d+_id(_present)?|device_\\d+_patterns_.+|RESERV_\\d+_[12]";
    private static String justWord = "Data format is not correct";

    private final Context context;
    private final SharedPreferences myPreferences;
    private final Crypto mCrypto;

    public FileWork(Context context, Activity activity) {
        this.context = context;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mCrypto = new Crypto(context);
    }

    public void writeFileContent() {
        String backupFileUri = myPreferences.getString("BackupFileUri", "");
        if (backupFileUri.equals("")) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, ?> entry : myPreferences.getAll().entrySet()) {
                if (entry.getKey().matches(DATA_KEYS)) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            data.put("PAROLE", myPreferences.getString("PAROLE", ""));
            // "wt" replaces what the document held.
            OutputStream out = context.getContentResolver().openOutputStream(Uri.parse(backupFileUri), "wt");
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException | JSONException e) {
            Log.e("FileWork", "backup file write error");
        }
    }

    /**
     * Replaces the stored devices and entries with the file's when password is the one the file
     * was written under, and re-encrypts them to the current master password.
     */
    public boolean readFileContent(Uri uri, String password) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, count);
        }
        in.close();
        try {
            JSONObject data = new JSONObject(text.toString("UTF-8"));
            if (!MainActivity.checkingText.equals(mCrypto.Decoder(data.optString("PAROLE").trim(), password))) {
                Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                return false;
            }
            data.remove("PAROLE");
            SharedPreferences.Editor myEditor = myPreferences.edit();
            for (String key : myPreferences.getAll().keySet()) {
                if (key.matches(DATA_KEYS)) {
                    myEditor.remove(key);
                }
            }
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.get(key);
                if (value instanceof Boolean) {
                    myEditor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    myEditor.putInt(key, (Integer) value);
                } else {
                    myEditor.putString(key, value.toString());
                }
            }
            myEditor.commit();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String currentPass = mCrypto.Decoder(myPreferences.getString("HashKey", "").trim(), justWord);
        mCrypto.reEncryptDatas(password, currentPass);
        return true;
    }
}
