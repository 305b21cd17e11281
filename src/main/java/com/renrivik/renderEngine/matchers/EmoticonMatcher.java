/*
 * Turns emoticon names written in parentheses, such as "(smile)", into inline image spans. Each
 * match is checked with the EmoticonProvider, and only known names have their drawable requested.
 * The drawable arrives through an Observable and is written into the builder as an ImageSpan over
 * the matched range. The sync and async entry points differ only in the flag they pass to the
 * provider. Load errors are logged and leave the text as it is.
 */
package com.renrivik.renderEngine.matchers;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;

public class EmoticonMatcher extends SpanMatcher {
    private static final String TAG = "EmoticonMatcher";

    /**
     * The limit getMatchLimit reports for this matcher, where the base class default is
     * Integer.MAX_VALUE.
     */
    private static final int EMOTICON_MATCH_LIMIT = 50;

    /**
     * Answers whether a name is a known emoticon and supplies its drawable. Every span this class
     * sets depends on it.
     */
    protected final EmoticonProvider emoticonProvider;

    /**
     * Construct an emoticon matcher using a provider. A provider contract is implemented in order to provide
     * the matcher with information on what emoticons exist and how to load them.
     */
    public EmoticonMatcher(EmoticonProvider emoticonProvider) {
        this.emoticonProvider = emoticonProvider;
    }

    @Override
    protected Pattern compilePattern() {
        // One or more ASCII letters or digits inside literal parentheses. "(thumbsup)" matches,
        // while "(thumbs up)" and "()" do not.
        return Pattern.compile("\\(([a-zA-Z0-9]+)\\)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        setSpanInMatch(matchText, true, spannableStringBuilder, start, end, hostView);
    }

    @Override
    public void setSpanInMatchAsync(SpannableStringBuilder spannableStringBuilder, int start, int end, String matchText, Drawable.Callback hostView) {
        setSpanInMatch(matchText, false, spannableStringBuilder, start, end, hostView);
    }

    /**
     * The synchronous flag is only passed on to the provider. Whether the callback runs before
     * this method returns depends on the Observable the provider returns. Unknown names return at
     * once, with no span and no request.
     */
    private void setSpanInMatch(String matchText, boolean synchronous, final SpannableStringBuilder spannableStringBuilder, final int start, final int end, final Drawable.Callback hostView) {
        if (emoticonProvider.emoticonExists(matchText)) {
            Observable<EmoticonDrawableResponse> behavior = emoticonProvider.getEmoticonDrawable(matchText, synchronous);
            behavior.subscribe(new Action1<EmoticonDrawableResponse>() {
                @Override
                public void call(EmoticonDrawableResponse emoticonDrawableResponse) {
                    // The builder and the range are captured when the match is found, so a late
                    // response still writes into that builder at those offsets.
                    setDrawable(emoticonDrawableResponse.emoticonDrawable, spannableStringBuilder, start, end, hostView);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Failures go to the log only, so a failed load leaves the matched text
                    // showing as plain characters.
                    Sawyer.e(TAG, throwable, "Error downloading emoticon.");
                }
            });

        }
    }

    protected void setDrawable(Drawable emoticonDrawable, SpannableStringBuilder spannableStringBuilder, int start, int end, Drawable.Callback hostView) {
        // Registers the host view as the drawable's callback, so a drawable that changes later can
        // ask that view to redraw.
        emoticonDrawable.setCallback(hostView);
        ImageSpan[] spans = spannableStringBuilder.getSpans(start, end, ImageSpan.class);
        // Only the first ImageSpan found in the range is removed before the new one is added, so a
        // second response for the same match replaces the first rather than stacking on it.
        if (spans.length != 0) {
            spannableStringBuilder.removeSpan(spans[0]);
        }
        spannableStringBuilder.setSpan(new ImageSpan(emoticonDrawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getMatchLimit() {
        return EMOTICON_MATCH_LIMIT;
    }

    public interface EmoticonProvider {
        boolean emoticonExists(String emoticonName);

        Observable<EmoticonDrawableResponse> getEmoticonDrawable(String emoticonName, boolean synchronous);
    }
}
