/*
 * Keeps a WebView's scroll anchored to its bottom edge when its height changes. onSizeChanged
 * works out a scroll offset that keeps the content at the bottom edge in place and flags it, and
 * the next onDraw applies that offset 120 ms later. dispatchDraw logs and swallows two drawing
 * exceptions that it recognises by their message text.
 */
package com.renrivik.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.atlassian.android.core.logging.Sawyer;

/**
 * WebView that stays scrolled down when resized.
 */
public class StickyScrollWebView extends WebView {
    protected static final String TAG = "StickyScrollWebView";

    public StickyScrollWebView(Context context) {
        super(context);
    }

    public StickyScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int pendingScrollY;
    private boolean pendingScroll;

    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Uses the system display density to turn getContentHeight, which is given in CSS pixels,
        // into view pixels.
        float pixelDensityCorrectionFactor = Resources.getSystem().getDisplayMetrics().density;
        final float contentHeight = getContentHeight() * pixelDensityCorrectionFactor;
        final int scrollY = getScrollY();
        // Checked against the old height oh before the resize. For example, at density 2 a content
        // height of 500 becomes 1000 px; with scrollY 590 and oh 400 that leaves 10 px below the
        // view, under the 20 px threshold, so the view counts as at the bottom.
        final boolean wasAtBottom = contentHeight - (scrollY + oh) < 10 * pixelDensityCorrectionFactor;

        super.onSizeChanged(w, h, ow, oh);

        final int deltaY = h - oh;
        // Shifts the scroll by the height change so the content at the bottom edge stays put; for
        // example, shrinking from 400 to 300 gives deltaY -100, and scrollY 590 becomes 690, whose
        // bottom edge is again at 990.
        pendingScrollY = scrollY - deltaY;

        // Growing while at the bottom sets no pending scroll; every other case applies
        // pendingScrollY.
        if (wasAtBottom && deltaY < 0) {
            // getting smaller and we were at the bottom. stay at the bottom
            pendingScroll = true;
        } else if (!wasAtBottom) {
            // we weren't at the bottom and we might need to ease scroll
            pendingScroll = true;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pendingScroll) {
            // Cleared before posting so that one resize schedules one scroll, even though onDraw
            // runs often.
            pendingScroll = false;
            // Reposition our scroll after the resize, slightly delayed.
            postDelayed(new Runnable() {
                @Override public void run() {
                    // Reads pendingScrollY when it runs, so a later resize within the 120 ms
                    // changes the target.
                    scrollTo(0, pendingScrollY);
                }
            }, 120);
        }
    }

    /**
     * Ignores known bitmap errors thrown while drawing.
     * @param canvas Canvas.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("bitmap size exceeds 32bits")) {
                Sawyer.e(TAG, e, "Received weird 'bitmap size exceeds 32bits error. Ignoring.");
            } else { throw e; }
        } catch (RuntimeException e) {
            // Any other RuntimeException is rethrown unchanged.
            if (e.getMessage() != null && e.getMessage().contains("trying to use a recycled bitmap")) {
                Sawyer.e(TAG, e, "Received 'trying to used recycled bitmap' exception. Ignoring.");
            } else { throw e; }
        }
    }
}
