/*
 * Stand-in for the PDF renderer SDK (not served): the hash that names in-memory documents (SHA-1,
 * in hex).
 */
package com.pspdfkit.framework;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils2 {

    public static String computeHash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
