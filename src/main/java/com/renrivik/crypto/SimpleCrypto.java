package com.renrivik.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.atlassian.android.core.logging.Sawyer;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the secrets kept on the device (passwords, tokens). encrypt/decrypt use
 * a key of this app; the WithDeviceId pair also binds the key to the device's ANDROID_ID, so those
 * values can only be read back on the device that wrote them. The output is Base64 text: a random
 * IV followed by the AES-GCM cipher text. Decrypting blank or foreign text gives null.
 */
public class SimpleCrypto {

    private static final String TAG = SimpleCrypto.class.getSimpleName();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final Context context;
    private final SecureRandom random = new SecureRandom();

    public SimpleCrypto(Context context) {
        this.context = context;
    }

    public String encrypt(String clearText) {
        return encrypt(appKey(), clearText);
    }

    public String decrypt(String encrypted) {
        return decrypt(appKey(), encrypted);
    }

    public String encryptWithDeviceId(String clearText) {
        return encrypt(deviceKey(), clearText);
    }

    public String decryptWithDeviceId(String encrypted) {
        return decrypt(deviceKey(), encrypted);
    }

    private String encrypt(SecretKeySpec key, String clearText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] cipherText = cipher.doFinal(clearText.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private String decrypt(SecretKeySpec key, String encrypted) {
        if (encrypted == null || encrypted.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Not written with this key (another device, the other key, or not encrypted at all).
            Sawyer.w(TAG, e, "Failed to decrypt a stored value");
            return null;
        }
    }

    private SecretKeySpec appKey() {
        return key(context.getPackageName());
    }

    private SecretKeySpec deviceKey() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return key(context.getPackageName() + ":" + deviceId);
    }

    private static SecretKeySpec key(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
            return new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No SHA-256", e);
        }
    }
}
