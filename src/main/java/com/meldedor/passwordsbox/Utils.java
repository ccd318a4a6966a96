/*
 * Provides fingerprint helpers: a sensor-readiness check and RSA encryption of a string with a key
 * pair kept in AndroidKeyStore under a single alias. encryptString and getCryptoObject run the
 * same chain: load the key store, create the OAEP cipher, make sure the key pair exists, then
 * initialise the cipher in the needed mode. The chain stops at the first step returning false, and
 * the caller gets null. Each run reassigns the static sKeyStore, sCipher and sKeyPairGenerator, so
 * initCipherMode must run after initKeyStore and initCipher. Decryption happens in decryptString
 * with a cipher the caller passes in, such as the one wrapped by getCryptoObject.
 */
package com.meldedor.passwordsbox;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

final class Utils {
    /**
     * Alias of the only key pair used here: initKey and generateNewKey create it, and
     * deleteInvalidKey removes it.
     */
    private static final String KEY_ALIAS = "FINGERPRINT_KEY_PAIR_ALIAS";
    private static KeyStore sKeyStore;
    private static KeyPairGenerator sKeyPairGenerator;
    private static Cipher sCipher;


    private static final String KEY_STORE = "AndroidKeyStore";
     
//--------------------------------------------------------------------------------    
    
    public static boolean checkFingerprintCompatibility(@NonNull final Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public enum SensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }    
    
    
    /**
     * Checks run in order: hardware present, then a secure lock screen, then at least one enrolled
     * fingerprint; the first failing check decides the result, and READY means all three passed.
     */
    public static SensorState checkSensorState(@NonNull final Context context) {
        if (checkFingerprintCompatibility(context)) {
            KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (!keyguardManager.isKeyguardSecure())
                return SensorState.NOT_BLOCKED;

            if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
                return SensorState.NO_FINGERPRINTS;
            }
            return SensorState.READY;
        }
        return SensorState.NOT_SUPPORTED;
    }
//--------------------------------------------------------------------------------       
    
    static String encryptString(String plainText) {
        try {
            // The plain text is encoded with the platform default charset, and the ciphertext is
            // returned as Base64 without line breaks, which is the form decryptString decodes.
            if (!initKeyStore() || !initCipher() || !initKey() || !initCipherMode(Cipher.ENCRYPT_MODE)) return null;
            return Base64.encodeToString(
                    sCipher.doFinal(plainText.getBytes()), Base64.NO_WRAP);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cipher must already be initialised for decryption with the pair's private key; padding
     * or block-size failures, such as data encrypted under a deleted key pair, yield null.
     */
    static String decryptString(String cryptedString, @NonNull Cipher cipher) {// Password decryption
        try {
            byte[] bytes = Base64.decode(cryptedString, Base64.NO_WRAP);
            return new String(cipher.doFinal(bytes));
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }
//----------------------------------------------------------------------------    
    
    private static boolean initKeyStore() {
        try {
            sKeyStore = KeyStore.getInstance(KEY_STORE);
            // AndroidKeyStore must be loaded, with a null parameter, before its entries can be
            // queried.
            sKeyStore.load(null);
            return true;
        } catch (KeyStoreException | NoSuchAlgorithmException
                | IOException | CertificateException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean initCipher() {
        try {
            // The transformation has to match the OAEP padding the key pair is generated with in
            // generateNewKey.
            sCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            return true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean initCipherMode(int cipherMode) {
        try {
            // Reloaded so that entries created or deleted since initKeyStore are seen.
            sKeyStore.load(null);
            switch (cipherMode) {
                case Cipher.ENCRYPT_MODE:
                    //region get public key
                    final Certificate certificate = sKeyStore.getCertificate(KEY_ALIAS);
                    // The public key is rebuilt from its X.509 encoding through KeyFactory, so the
                    // cipher gets an ordinary public key object rather than the key store's own
                    // handle.
                    final PublicKey publicKey = certificate.getPublicKey();
                    final PublicKey keySpec = KeyFactory.getInstance(publicKey.getAlgorithm())
                            .generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));
                    // Explicit OAEP parameters: SHA-256 as the main digest, which the key allows
                    // through setDigests, and SHA-1 for MGF1.
                    final OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec(
                                "SHA-256",
                                "MGF1",
                                MGF1ParameterSpec.SHA1,
                                PSource.PSpecified.DEFAULT);
                    //endregion
                    sCipher.init(cipherMode, keySpec, oaepParameterSpec);
                    return true;
                case Cipher.DECRYPT_MODE:
                    //region get private key
                    final Key key = sKeyStore.getKey(KEY_ALIAS, null);
                    //endregion
                    sCipher.init(cipherMode, (PrivateKey) key);
                    // The private key comes from the pair generated with user authentication
                    // required; this initialised cipher is what getCryptoObject wraps.
                    return true;
            }
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchAlgorithmException | InvalidKeyException
                | InvalidAlgorithmParameterException | InvalidKeySpecException e) {
            e.printStackTrace();
            // Any failure deletes the pair, so the next chain creates a fresh one through initKey;
            // strings encrypted with the old pair, such as the value under
            // PasswordActivity.KEY_PASSWORD, can no longer be decrypted.
            deleteInvalidKey();
        }
        // Also reached for any mode other than encrypt or decrypt, since the switch has no default
        // case.
        return false;
    }

    private static boolean initKey() {
        try {
            // If the key is not found, we will create a new one
            return sKeyStore.containsAlias(KEY_ALIAS) || generateNewKey();
        } catch (KeyStoreException e) {
            // A failed alias lookup stops the chain just like a failed key generation.
            e.printStackTrace();
            return false;
        }
    }

    private static boolean generateNewKey() {
        if (initKeyGenerator()) {
            try {
                // The pair allows both encryption and decryption, SHA-256 and SHA-512 digests and
                // only OAEP padding, and it requires user authentication.
                sKeyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(
                                KEY_ALIAS,
                                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT
                        )
                                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                                .setUserAuthenticationRequired(true)
                                .build());
                // The generated pair is stored in AndroidKeyStore under KEY_ALIAS, so the returned
                // object is not needed.
                sKeyPairGenerator.genKeyPair();
                return true;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean initKeyGenerator() {
        try {
            // Binding the generator to the AndroidKeyStore provider creates the pair inside the
            // key store instead of in memory.
            sKeyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    KEY_STORE
            );
            return true;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
        }
        return false;
    }

    static FingerprintManager.CryptoObject getCryptoObject() {
        // Same chain as encryptString but in decrypt mode; the result wraps the current sCipher,
        // and a later chain assigns a new Cipher instance without changing the one already
        // wrapped.
        if (!initKeyStore() || !initCipher() || !initKey() || !initCipherMode(Cipher.DECRYPT_MODE)) return null;
        return new FingerprintManager.CryptoObject(sCipher);
    }

    public static void deleteInvalidKey() {
        // Loads the key store itself, so it works even when called outside an initialisation
        // chain.
        if (initKeyStore()) {
            try {
                sKeyStore.deleteEntry(KEY_ALIAS);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
