/*
 * Hex digests of strings: MD5 over the bytes of the platform's default charset and SHA-256 over
 * UTF-8 bytes, both as lowercase hex.
 */
package com.atlassian.fileviewerlibrary.util;

import com.atlassian.android.core.logging.Sawyer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final String TAG = HashUtils.class.getSimpleName();

    public static String getMd5Hash(String input) throws NoSuchAlgorithmException {
        Sawyer.d(TAG, "Generate MD5 Hash");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] messageDigest = md.digest(input.getBytes());
        // Signum 1 reads the digest as a positive number, so a leading high-bit byte gives no
        // minus sign.
        BigInteger number = new BigInteger(1, messageDigest);
        String md5 = number.toString(16);

        // toString(16) drops leading zero digits; padding restores the full 32 hex characters of a
        // 16-byte MD5.
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }

        return md5;
    }

    public static String getSHA256Hash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        Sawyer.d(TAG, "Generate SHA256 Hash");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(input.getBytes("UTF-8"));
        StringBuilder hexString = new StringBuilder();
        for (byte aHash : hash) {
            // Masking with 0xff turns a negative byte such as -1 into "ff" rather than "ffffffff".
            String hex = Integer.toHexString(0xff & aHash);
            // Single-digit bytes get a leading zero, so 0x0a becomes "0a" and the result is always
            // 64 characters.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }
}
