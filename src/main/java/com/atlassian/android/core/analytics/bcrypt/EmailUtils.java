package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

/**
 * Just a utils that tidies up emails before getting hashed by bcrypt.
 * We need our bcrypt to have a consistent hash for an email.
 */
public class EmailUtils {

    private static final String TAG = "EmailUtils";

    public static String cleanEmail(String email) {
        if (StringUtils.isBlank(email)) {
            return null;
        }

        if (!email.contains("@")) {
            Sawyer.d(TAG, "email is invalid %s. returning empty string", email);
            return null;
        }

        final String[] emailSplit = email.toLowerCase().split("@");
        // Rejects extra @ signs; split drops trailing empty parts, so "a@" yields one element.
        if (emailSplit.length != 2) {
            Sawyer.d(TAG, "email is invalid %s. returning empty string", email);
            return null;
        }

        final String emailBefore = emailSplit[0];
        final String emailAfter = emailSplit[1];

        String emailBeforePlus = StringUtils.substringBefore(emailBefore, "+");
        String emailBeforePlusDots = StringUtils.remove(emailBeforePlus, ".");

        return emailBeforePlusDots + "@" + emailAfter;
    }
}
