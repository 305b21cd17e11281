package com.renrivik.render;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * An implementation of {@link com.renrivik.renderEngine.matchers.EmoticonMatcher} that renders
 * a Scumbag "hat" emoticon over a background emoticon (which can be animated or not)
 * given the syntax:
 * <pre>
 * (scumbag)([a-zA-Z0-9]+)
 * </pre>
 * The size of the result is taken from the nested emoticon.
 */
public class ScumbagifyMatcher extends EmoticonMatcher {

    private static final String TAG = "ScumbagifyMatcher";

    public ScumbagifyMatcher(final EmoticonProvider emoticonProvider) {
        super(emoticonProvider);
    }

    @Override
    protected Pattern compilePattern() {
        // The lookbehind rejects a match right after a word character, so "x(scumbag)(foo)" is
        // left as text. Group 1 holds the nested emoticon's name.
        return Pattern.compile("(?<!\\w)\\(scumbag\\)\\(([a-zA-Z0-9]+)\\)");
    }

    @Override
    public void setSpanInMatchSync(SpannableStringBuilder ssb, int start, int end, String token, Drawable.Callback hostView) {
        setSpanInMatch(token, true, ssb, start, end, hostView);
    }

    @Override
    public void setSpanInMatchAsync(SpannableStringBuilder ssb, int start, int end, String token, Drawable.Callback hostView) {
        setSpanInMatch(token, false, ssb, start, end, hostView);
    }

    /**
     * Takes a <code>(scumbag)(drawable)</code> sequence and strips out the "(scumbag)" to leave a
     * <code>(drawable)</code> which is then used to request the Drawable that the "scumbag" drawable will be superimposed on.
     *
     * @param token     the <code>(scumbag)(drawable)</code> token that was matched
     * @param sync      whether to retrieve emoticons synchronously
     * @param ssb       the text area that will contain the scumbag
     * @param start     the position in the text area where the token starts
     * @param end       the position in the text area where the token ends
     * @param hostView  the view that will host the scumbag
     */
    private void setSpanInMatch(final String token, boolean sync, final SpannableStringBuilder ssb, final int start, final int end, final Drawable.Callback hostView) {
        // For "(scumbag)(foo)" this leaves "(foo)". If that emoticon is unknown, the text stays as
        // typed with no span.
        String emoticonString = StringUtils.remove(token, "(scumbag)");

        if (!emoticonProvider.emoticonExists(emoticonString)) {
            return;
        }

        // Both drawables are requested with the same sync flag.
        final Observable<EmoticonDrawableResponse> scumBag = emoticonProvider.getEmoticonDrawable("scumbag", sync);
        // combineLatest emits only once both have produced a value, and again whenever either
        // emits later; each emission replaces the span. Errors from either source are only logged,
        // and the text keeps any earlier span.
        final Observable<EmoticonDrawableResponse> emoticon = emoticonProvider.getEmoticonDrawable(emoticonString, sync);

        // combine both Observables so that when their values are retrieved, they can be merged
        Observable.combineLatest(scumBag, emoticon, CREATE_SCUMBAG).subscribe(
                new Action1<Drawable>() {
                    @Override
                    public void call(Drawable dr) {
                        setDrawable(dr, ssb, start, end, hostView);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        Sawyer.e(TAG, t, "Error downloading emoticon.");
                    }
                }
        );
    }

    /**
     * Superimpose the Scumbag's Drawable (top) over the Drawable (bottom) of some other emoticon
     */
    private static final Func2<EmoticonDrawableResponse, EmoticonDrawableResponse, OverlayDrawable> CREATE_SCUMBAG =
        new Func2<EmoticonDrawableResponse, EmoticonDrawableResponse, OverlayDrawable>() {
            // The hat's offset from the nested emoticon's top-left, in pixels, not scaled by
            // density.
            private static final int SCUMBAG_OFFSET_X = 8;
            private static final int SCUMBAG_OFFSET_Y = -3;
            @Override
            public OverlayDrawable call(EmoticonDrawableResponse scumbagResponse, EmoticonDrawableResponse emoticonResponse) {

                // superimpose these onto each other by drawing the scumbag "hat"
                // over the Drawable of the nested emoticon

                final float xScumbagScale = (float)emoticonResponse.emoticonDrawable.getIntrinsicWidth() / emoticonResponse.width;
                // Ratio of intrinsic to displayed size of the nested emoticon. Example: intrinsic
                // width 60 shown at 30 gives 2.0, so a hat 20 wide is bounded at 40.
                final float yScumbagScale = (float)emoticonResponse.emoticonDrawable.getIntrinsicHeight() / emoticonResponse.height;

                // Only a GIF background multiplies the hat's bounds by that ratio. Other
                // backgrounds use the hat's response size as it is.
                if (emoticonResponse.emoticonDrawable instanceof GifDrawable) {
                    scumbagResponse.emoticonDrawable.setBounds(0, 0,
                        (int)(xScumbagScale*scumbagResponse.width),
                        (int)(yScumbagScale*scumbagResponse.height)
                    );
                } else {
                    scumbagResponse.emoticonDrawable.setBounds(0, 0, scumbagResponse.width, scumbagResponse.height);
                }
                emoticonResponse.emoticonDrawable.setBounds(0, 0, emoticonResponse.width, emoticonResponse.height);
                OverlayDrawable retval = new OverlayDrawable(scumbagResponse.emoticonDrawable, emoticonResponse.emoticonDrawable);
                retval.setTopOffset(SCUMBAG_OFFSET_X, SCUMBAG_OFFSET_Y);
                // The overlay's size is the nested emoticon's size. With the offset, the hat can
                // draw outside these bounds.
                retval.setBounds(0, 0, emoticonResponse.width, emoticonResponse.height);
                return retval;
            }
    };

    @Override
    protected void setDrawable(Drawable dr, SpannableStringBuilder ssb, int start, int end, final Drawable.Callback hostView) {
        // Invalidations of dr are sent to hostView.
        dr.setCallback(hostView);
        // Remove previous image spans
        ImageSpan[] spans = ssb.getSpans(start, end, ImageSpan.class);
        // Existing image spans in the range are removed first, so a later emission replaces the
        // earlier image instead of stacking on it.
        for (ImageSpan span : spans) {
            ssb.removeSpan(span);
        }
        // Exclusive at both ends: text inserted at either edge is not covered by the image.
        ssb.setSpan(new ImageSpan(dr), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
