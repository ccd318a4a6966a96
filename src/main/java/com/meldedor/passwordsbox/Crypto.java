/*
 * Derives an AES key from a user password and uses it to turn strings into Base64 ciphertext and
 * back. It also re-encrypts the app's stored entries when the password changes. Encoder and
 * Decoder each rebuild the key through Init on every call, so one instance can serve different
 * keys in turn. reEncryptDatas goes through the preference keys for each device and its pattern
 * items, decrypting each value with the old key and storing it encrypted with the new one.
 */
package com.meldedor.passwordsbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /**
     * The key built by the latest Init call; Encoder and Decoder read it right after.
     */
    private SecretKeySpec sks = null;
    private String algorithm = "AES";
    /**
     * Key text is padded to 32 characters; with one byte per character, passwordCorrectionCheck's
     * rule, that gives a 32-byte AES key.
     */
    private static int keyLength = 32;
    private static String checkingText = "JDHGY55TBV5F3KDNG8TKN4BBNGYEB2UIHGRSJUOP";
    private KeyGenerator kg;
    private SecureRandom sr;
    private byte[] keyBytes;
    private final Context context;
    private SharedPreferences myPreferences;


    public Crypto(Context context) {
        this.context = context;
    }

    /**
     * Appends the first (32 − length) characters of checkingText. Example: a 6-character password
     * gets 26 padding characters, giving 32. Keys of 32 or more characters get no padding.
     */
    private void Init(String security_key) {
        try {
            // Pad the key up to keyLength characters with characters of checkingText
            String temp_key = security_key;
            int length = security_key.length();
            for(int i=0; i<keyLength-length;i++){
                temp_key += checkingText.substring(i, i + 1);
            }
            byte[] bytes = temp_key.getBytes();
            sks = new SecretKeySpec(bytes, algorithm);

        } catch (Exception e) {
            Log.e("Crypto", "AES secret key spec error");
        }
    }

    public String Encoder(String PLAIN_TEXT, String security_key) {


        byte[] raw = null;
        Init(security_key);
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            raw = cipher.doFinal(PLAIN_TEXT.getBytes());
        } catch (Exception e) {
            Log.e("Crypto", "AES encryption error");
        }
        return Base64.encodeToString(raw, Base64.DEFAULT);
    }

    public String Decoder(String ENCODED_TEXT, String security_key) {
        String clear = null;
        Init(security_key);
        byte[] encrypted = null;
        // A missing preference comes in as null and yields an empty string without decrypting.
        if (ENCODED_TEXT == null) {
            return "";
        }else{
            encrypted = Base64.decode(ENCODED_TEXT, Base64.DEFAULT);

        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, sks);
            clear = new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            Log.e("Crypto", "AES decryption error");
            // A wrong key or damaged data yields the literal "not match" instead of plaintext.
            return "not match";
        }
        return clear;
    }

    /**
     * Entries are numbered from 1 to total_Devices. Each field is decrypted with old_key and
     * written back encrypted with new_key, one apply per value.
     */
    public void reEncryptDatas(String old_key, String new_key){
        myPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        String decrypt_string,encrypt_string;
        int total_Devices = myPreferences.getInt("total_Devices",0);
        //Converting data to new key
        for(int i=0;i<total_Devices;i++){

            //Name recoding
            decrypt_string = Decoder(myPreferences.getString("NAME_" + (i + 1), null),old_key);
            encrypt_string = Encoder(decrypt_string,new_key);
            myPreferences.edit().putString("NAME_" + (i + 1), encrypt_string).apply();
            //Phone recoding
            decrypt_string = Decoder(myPreferences.getString("PHONE_" + (i + 1), null),old_key);
            encrypt_string = Encoder(decrypt_string,new_key);
            myPreferences.edit().putString("PHONE_" + (i + 1), encrypt_string).apply();
            //Password recoding
            decrypt_string = Decoder(myPreferences.getString("PASSWORD_" + (i + 1), null),old_key);
            encrypt_string = Encoder(decrypt_string,new_key);
            myPreferences.edit().putString("PASSWORD_" + (i + 1), encrypt_string).apply();
            //Pattern items recoding
            String device_id = myPreferences.getString("Device_" + (i + 1) + "_id", "");
            int total_patterns = myPreferences.getInt("device_"+device_id+"_patterns_total_items",0);
            for(int k = 0 ; k < total_patterns ; k++){
                // Only fields 0, 1 and 4 of each pattern item are re-encrypted; the other fields
                // keep their stored values.
                for(int m = 0 ;m<2;m++){//loop for 0 & 1 pattern id's
                    decrypt_string = Decoder(myPreferences.getString("device_"+device_id+"_patterns_"+k+"_"+m, null),old_key);
                    encrypt_string = Encoder(decrypt_string,new_key);
                    myPreferences.edit().putString("device_"+device_id+"_patterns_"+k+"_"+m,encrypt_string).apply();
                }
                for(int m = 4 ;m<5;m++){//loop for 4 pattern id only
                    decrypt_string = Decoder(myPreferences.getString("device_"+device_id+"_patterns_"+k+"_"+m, null),old_key);
                    encrypt_string = Encoder(decrypt_string,new_key);
                    myPreferences.edit().putString("device_"+device_id+"_patterns_"+k+"_"+m,encrypt_string).apply();
                }


            }

        }



    }

    /**
     * Accepts 4 to 32 characters whose default-charset encoding has one byte per character.
     * Example: "abcd" passes, while 3 or 33 characters fail.
     */
    public boolean passwordCorrectionCheck(String check_string){
        boolean flag;
        flag = (check_string.length() > 3) &
                (check_string.length() < (keyLength +1)) &
                (check_string.getBytes().length == check_string.length());
        return flag;
    }
}
