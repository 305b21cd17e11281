/*
 * Wraps standalone six-digit hex colour codes, such as "#1a2B3c", in a HexColorSpan built from the
 * matched text. The async path uses the base class default, which calls the sync method.
 */
package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.renrivik.renderEngine.spans.HexColorSpan;

import java.util.regex.Pattern;

public class HexColorMatcher extends SpanMatcher {

    @Override
    protected Pattern compilePattern() {
        //Prevent matches directly preceded by a word character or '/', or followed by a word character (words/urls)
        return Pattern.compile("(?<!\\w|\\d|/)(#[\\da-fA-F]{6})(?!\\w|\\d)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        HexColorSpan hexColorSpan = new HexColorSpan(matchText);
        spannableStringBuilder.setSpan(hexColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
