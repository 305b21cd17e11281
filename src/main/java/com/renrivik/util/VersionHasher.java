/*
 * Produces a fingerprint for a list of version-id pairs: the pairs are sorted, joined with commas
 * and MD5-hashed, and the digest is returned as text from Hexer.encodeHex.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.model.VersionIDPair;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VersionHasher {

    public static final String TAG = VersionHasher.class.getSimpleName();

    public String createVersionHash(List<VersionIDPair> VersionIDPairs) {
        // Null or empty input yields an empty string rather than a hash.
        if (VersionIDPairs == null || VersionIDPairs.isEmpty()) {
            return "";
        }

        final List<VersionIDPair> list = VersionIDPairs;

        // Sorts the caller's list in place; sorting makes the hash independent of input order.
        Collections.sort(list);

        final String versionString = StringUtils.join(list, ',');

        String encodedString = "";

        try {
            MessageDigest messageDigestInstance = getMessageDigestInstance();

            byte[] digest = messageDigestInstance.digest(versionString.getBytes(Charset.forName("UTF-8")));

            encodedString = new String(Hexer.encodeHex(digest));

        } catch (NoSuchAlgorithmException nsaExcep) {
            // If MD5 is unavailable, the error is logged and an empty string is returned.
            Sawyer.e(TAG, nsaExcep, "No Such Algorithm exception thrown in VersionHasher");
        }

        return encodedString;
    }

    private MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5");
    }
}
