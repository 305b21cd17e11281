package com.renrivik.renderEngine.util;

import java.util.regex.Pattern;

/**
 * Patterns for finding things in message text.
 */
public class RegexPatterns {

    private RegexPatterns() {
    }

    /**
     * Top-level domains accepted in an address written without a scheme: the common generic ones;
     * any two-letter country domain is accepted too.
     */
    private static final String COMMON_TLD = "(?:com|net|org|edu|gov|mil|int|info|biz|name|pro|mobi|aero|coop"
            + "|museum|travel|jobs|tel|cat|asia|xxx|app|dev|io|ai|tech|online|site|xyz|cloud|blog|news|shop|[a-z]{2})";

    private static final String LABEL = "[\\p{L}\\p{N}](?:[\\p{L}\\p{N}-]{0,61}[\\p{L}\\p{N}])?";

    private static final String IP_ADDRESS = "(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(?:\\.(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}";

    /**
     * With a scheme the host may be any domain, "localhost" or an IPv4 address; user info is
     * allowed before it.
     */
    private static final String WITH_SCHEME = "(?:https?|rtsp)://(?:[\\w.~!$&'*+,;=:%-]+@)?"
            + "(?:(?:" + LABEL + "\\.)*" + LABEL + "|" + IP_ADDRESS + ")";

    /**
     * Without a scheme the host needs a dot and a known top-level domain ("www.example.com",
     * "example.io"), or is an IPv4 address.
     */
    private static final String WITHOUT_SCHEME = "(?:(?:" + LABEL + "\\.)+" + COMMON_TLD + "|" + IP_ADDRESS + ")";

    /**
     * Path, query and fragment. They may not end in punctuation that usually closes the sentence
     * around the address: "see example.com/a." links "example.com/a".
     */
    private static final String PATH = "(?:[/?#](?:[^\\s<>\"]*[^\\s<>\".,;:!?'()\\[\\]])?)?";

    /**
     * A web address, with or without a scheme. It never starts inside a word, an e-mail address or
     * a longer host name, and a host not followed by a path ends at a word boundary.
     */
    public static final Pattern WEB_URL = Pattern.compile(
            "(?<![\\w@.-])"
                    + "(?:" + WITH_SCHEME + "|" + WITHOUT_SCHEME + ")"
                    + "(?::\\d{1,5})?"
                    + "(?![\\w@-])"
                    + PATH,
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
}
