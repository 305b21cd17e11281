package com.renrivik;

import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Pattern;

public class Constants {

    /**
     * A server host name the user may type in place of an IP address.
     */
    public static final Pattern DOMAIN_PATTERN = Patterns.DOMAIN_NAME;

    /**
     * The largest file that may be attached to a message, in megabytes.
     */
    public static final int MAX_FILE_SIZE_IN_MB = 50;

    /**
     * Where a user without an account signs up.
     */
    public static final Uri SIGN_UP_URI = Uri.parse("https://www.service.example/sign_up");

    private Constants() {
    }
}
