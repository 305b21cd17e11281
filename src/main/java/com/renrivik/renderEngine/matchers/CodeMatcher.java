package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.renrivik.renderEngine.spans.MonospaceSpan;

import java.util.regex.Pattern;

/**
 * Exclusive matcher: a message starting with "/code" and whitespace becomes one block of
 * monospaced text, with the command removed and no links.
 */
public class CodeMatcher extends SpanMatcher {
    @Override
    protected Pattern compilePattern() {
        return Pattern.compile("(?s)^/code\\s.*"); //Dotall, to match past line breaks
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        // Six characters are "/code" plus the one whitespace character the pattern requires.
        spannableStringBuilder.replace(0, 6, ""); //Strip the "/code "
        spannableStringBuilder.setSpan(new MonospaceSpan(), 0, spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean isExclusiveMatcher() {
        return true;
    }

    @Override
    public boolean shouldLinkify() {
        return false;
    }
}
