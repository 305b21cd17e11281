package com.renrivik.renderEngine.util;

import android.text.Spannable;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the matches of a pattern into links, taking several schemes at once.
 */
public class Linkify {

    private Linkify() {
    }

    /**
     * Puts a URLSpan on every match the filter accepts. A match that starts with one of the
     * schemes, in any case, gets that scheme as written in schemes ("HTTP://a.com" links to
     * "http://a.com"); any other match gets the first scheme put in front ("www.a.com" links to
     * "http://www.a.com").
     *
     * @param schemes         at least one scheme, e.g. "http://"
     * @param matchFilter     decides which matches become links; null takes them all
     * @param transformFilter changes the matched text before the scheme is looked at; may be null
     * @return whether any link was added
     */
    public static boolean addLinks(Spannable text, Pattern pattern, String[] schemes,
                                   android.text.util.Linkify.MatchFilter matchFilter,
                                   android.text.util.Linkify.TransformFilter transformFilter) {
        boolean hasMatches = false;
        Matcher m = pattern.matcher(text);

        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
                String url = makeUrl(m.group(0), schemes, m, transformFilter);
                text.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasMatches = true;
            }
        }

        return hasMatches;
    }

    private static String makeUrl(String url, String[] schemes, Matcher m,
                                  android.text.util.Linkify.TransformFilter transformFilter) {
        if (transformFilter != null) {
            url = transformFilter.transformUrl(m, url);
        }

        for (String scheme : schemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                return scheme + url.substring(scheme.length());
            }
        }
        return schemes[0] + url;
    }
}
