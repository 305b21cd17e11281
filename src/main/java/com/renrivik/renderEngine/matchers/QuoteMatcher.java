/*
 * Turns a whole message that starts with "/quote" into a quote. The command prefix is removed, and
 * a quote span, italics and black text are applied across the entire builder. The matcher reports
 * itself as exclusive.
 */
package com.renrivik.renderEngine.matchers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.renrivik.renderEngine.spans.HCQuoteSpan;

import java.util.regex.Pattern;

public class QuoteMatcher extends SpanMatcher {
    //Note: only matches text that begins with "/quote" followed by whitespace.
    @Override
    protected Pattern compilePattern() {
        // Without MULTILINE, "^" anchors only at the very start of the input, so a "/quote" on a
        // later line does not match.
        return Pattern.compile("(?s)^/quote\\s.*"); //Dotall, to match past line breaks
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        // Removes exactly seven characters, "/quote" plus the single whitespace character the
        // pattern requires, so "/quote hello" becomes "hello". The start and end arguments are not
        // used.
        spannableStringBuilder.replace(0, 7, ""); //Strip the "/quote "

        HCQuoteSpan quoteSpan = new HCQuoteSpan();
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);

        // Spans are added after the strip, so they cover the remaining text. For "hello" each one
        // runs from 0 to 5.
        applySpan(spannableStringBuilder, quoteSpan);
        applySpan(spannableStringBuilder, italic);
        applySpan(spannableStringBuilder, colorSpan);

    }

    private void applySpan(SpannableStringBuilder spannableStringBuilder, Object span) {
        // Covers the builder's length at call time, so text appended later falls outside these
        // exclusive spans.
        spannableStringBuilder.setSpan(span,
                0, spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean isExclusiveMatcher() {
        return true;
    }
}
