/*
 * Static helpers for chat text: counting lines, sizing files for display, building mention names,
 * spotting links, URL-encoding, and turning a TextView's edits into a stream of strings.
 */
package com.renrivik.util;

import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;

public class ChatTextUtils {
    private static final String TAG = "ChatTextUtils";
    private final static Pattern LINK_DETECTION_PATTERN = Pattern.compile("(?:(?:https?|ftp)://|file:///)\\S+");
    /**
     * A newline followed by at least one non-newline character, so blank lines and a trailing
     * newline are not counted.
     */
    private final static Pattern FULL_LINE_PATTERN = Pattern.compile("\\n.+");
    private final static NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    /**
     * Null gives 0; any other string starts at 1 and adds one per match, so "hi\nthere\n" gives 2
     * and "a\n\nb" also gives 2 because the empty line is skipped.
     */
    public static int getNumLines(String str) {
        if (str == null) {
            return 0;
        }

        int lines = 1;
        Matcher matcher = FULL_LINE_PATTERN.matcher(str);
        while (matcher.find()) {
            lines++;
        }

        return lines;
    }

    /**
     * Zero or negative sizes give an empty string. Above 1,024,000 bytes the unit is M, above 1024
     * it is K. Example: 5000 bytes gives 5000 / 1024 = 4.88, shown rounded as "5K".
     */
    public static String getFileSizeString(long fileSizeInBytes) {
        if (fileSizeInBytes <= 0) {
            return "";
        }

        long divisor;
        String suffix;
        int precision;
        if (fileSizeInBytes > 1024000) {
            precision = 1;
            divisor = 1024 * 1024;
            suffix = "M";
        } else if (fileSizeInBytes > 1024) {
            precision = 0;
            divisor = 1024;
            suffix = "K";
        } else {
            precision = 2;
            divisor = 1;
            suffix = "B";
        }

        // The one shared formatter is reset on every call: M keeps one decimal, K none, B two, so
        // 2,000,000 bytes gives 1.9M.
        NUMBER_FORMAT.setMaximumFractionDigits(precision);
        String mentionName = NUMBER_FORMAT.format((double) fileSizeInBytes / divisor);
        mentionName += suffix;

        return mentionName;
    }

    public static String getDefaultMentionName(String fullName) {
        if (fullName == null) {
            return null;
        }

        // Drops every non-word character, so "a b-c" becomes "abc".
        return fullName.replaceAll("\\W", "");
    }

    public static boolean containsLinks(String text) {
        Matcher matcher = LINK_DETECTION_PATTERN.matcher(text);
        return matcher.find();
    }

    public static String urlEncode(String s) {
        try {
            // Form encoding: spaces become "+" and reserved characters are percent-escaped, so "a
            // b&c" gives "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Sawyer.wtf(TAG, e, "UTF-8 not supported (facepalm)");
            throw new RuntimeException("UTF-8 not supported (facepalm)");
        }
    }

    /**
     * Emits the view's whole current text as a String for each change event.
     */
    public static Observable<String> newTextObservable(TextView view) {
        return RxTextView.textChangeEvents(view)
                .map(new Func1<TextViewTextChangeEvent, String>() {
                    @Override
                    public String call(TextViewTextChangeEvent textViewTextChangeEvent) {
                        return textViewTextChangeEvent.text().toString();
                    }
                });
    }
}
