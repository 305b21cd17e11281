/*
 * Base for matchers that find text by a regex and attach spans to each match. A subclass supplies
 * the pattern through compilePattern, and callers read it only through getPattern, which compiles
 * it once and caches it. The overridable hooks have defaults: async span setting falls back to the
 * sync path, no match limit, not exclusive, and linkify allowed.
 */
package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import java.util.regex.Pattern;

public abstract class SpanMatcher {
    /**
     * Default match limit, Integer.MAX_VALUE.
     */
    public static final int AS_MANY_AS_POSSIBLE = Integer.MAX_VALUE;
    /**
     * Null until the first getPattern call.
     */
    protected Pattern pattern;

    public Pattern getPattern() {
        if (pattern == null) {
            // Compiled on first use and reused afterwards. If compilePattern returns null, it is
            // called again on the next request.
            pattern = compilePattern();
        }
        return pattern;
    }

    public abstract void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView);

    public void setSpanInMatchAsync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        // Matchers that do not override this set their spans synchronously even when the async
        // path is used.
        setSpanInMatchSync(spannableStringBuilder, start, end, matchText, hostView);
    }

    /**
     * Return the pattern that this spanner will match. No span visitor should
     * ever operate directly on a pattern. Only through {@link #getPattern()}.
     */
    protected abstract Pattern compilePattern();

    public int getMatchLimit() {
        return AS_MANY_AS_POSSIBLE;
    }

    public boolean isExclusiveMatcher() {
        return false;
    }

    public boolean shouldLinkify() {
        return true;
    }
}
