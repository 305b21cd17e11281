/*
 * Clips a message TextView to a fixed collapsed height when its text is long, and animates its
 * height between that collapsed height and the full measured height. setText computes a size-based
 * flag. onMeasure combines that flag with the measured height to decide whether the message is
 * long, records the full height and overrides the measured height. getToggleAnimation then drives
 * the layout-params height between the two values. The expanded flag is shared by restoreState,
 * onMeasure and the animator, and resetInternalState clears the per-message state so the view can
 * take a new message.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.util.ChatTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExpandingTextView extends TextView implements StatefulMessageView {

    private static final String TAG = ExpandingTextView.class.getSimpleName();

    private static final int TEXT_SIZE_LIMIT = 100;    // max characters
    private static final int MAX_LINE_COUNT = 5; // max lines

    /**
     * Duration in milliseconds, as passed to ValueAnimator.setDuration for each expand or
     * collapse.
     */
    public static final long ANIMATION_DURATION = 400;

    private final String attrNamespace = "http://schemas.android.com/apk/res-auto";
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    private final List<ExpandingViewListener> listeners = new ArrayList<>();

    /**
     * Height in pixels the view is clipped to when collapsed; also the base of the long-message
     * height test in onMeasure.
     */
    private int collapsedHeight;
    /**
     * Extra pixels by which the measured height must exceed collapsedHeight before the view counts
     * as long.
     */
    private int cellHeightThreshold;
    /**
     * Largest height measured for a long message; 0 until onMeasure records one, and again after
     * resetInternalState.
     */
    private int expandedHeight;
    private boolean isExpanded;
    private boolean isExpandingDisabled;
    /**
     * Keeps the attribute value so resetInternalState can restore isExpandingDisabled from it.
     */
    private boolean isExpandingDisabledByAttribute;
    private boolean shouldBeShowMoreByMessageSize;
    /**
     * Gates the one-time listener callback in onMeasure; cleared by resetInternalState so the
     * callback fires again for the next message.
     */
    private boolean isFirstMeasureComplete;
    private boolean isLongMessage;
    private boolean isAnimating;
    /**
     * Most recent animator from getToggleAnimation, kept so a newer toggle or a reset can cancel
     * it.
     */
    private Animator previousAnimation;
    private StatefulMessageView.OnViewStateChangedListener stateChangedListener;

    public interface ExpandingViewListener {
        void viewIsALongMessageView(boolean isExpanding);
    }

    public ExpandingTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandingTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads the collapsed height and threshold percentage from resources; the styleable attributes
     * at index 0 (height), 2 (percentage) and 1 (disable flag) override them. The threshold is a
     * share of the collapsed height: with 100 px and 20 percent, cellHeightThreshold is 20 px, so
     * only text measuring over 120 px can be treated as long.
     */
    private void init(Context context, AttributeSet attrs) {
        int lineHeight = getResources().getDimensionPixelOffset(R.dimen.show_less_text_height);
        int cellHeightThresholdPercent = getResources().getInteger(R.integer.default_message_overflow_percentage);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.com_renrivik_view_message_ExpandingTextView, 0, 0);
            try {
                lineHeight = a.getDimensionPixelSize(0, lineHeight);
                cellHeightThresholdPercent = a.getInt(2, cellHeightThresholdPercent);
                isExpandingDisabled = a.getBoolean(1, false);
                isExpandingDisabledByAttribute = isExpandingDisabled;
            } finally {
                // Recycled in finally so the TypedArray is returned even if one of the reads
                // throws.
                a.recycle();
            }
        }
        collapsedHeight = lineHeight;
        cellHeightThreshold = (int) (cellHeightThresholdPercent / 100.0 * collapsedHeight);
    }

    @Override
    public void restoreState(StatefulMessageView.ViewState state) {
        if (state == null) return;
        isExpanded = state.isShowMore();
    }

    /**
     * Clears all per-message state except isExpanded, which only restoreState sets. The running
     * animator is cancelled so its update listener stops writing heights. A fixed height left by
     * an animation goes back to WRAP_CONTENT, so the next onMeasure sees the natural height of the
     * new text.
     */
    public void resetInternalState(){
        listeners.clear();
        isFirstMeasureComplete = false;
        isExpandingDisabled = isExpandingDisabledByAttribute;
        expandedHeight = 0;
        isLongMessage = false;
        isAnimating = false;
        if (previousAnimation != null) {
            previousAnimation.cancel();
        }
        previousAnimation = null;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    /**
     * While expanding is disabled, this method, unregisterListener and
     * setOnViewStateChangedListener change nothing.
     */
    public void registerListener(ExpandingViewListener listener) {
        if (isExpandingDisabled) return;
        listeners.add(listener);
    }

    public void unregisterListener(ExpandingViewListener listener) {
        if (isExpandingDisabled) return;
        listeners.remove(listener);
    }

    public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener listener) {
        if (isExpandingDisabled) return;
        this.stateChangedListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        //special case for messages that are long but don't have lines long enough to spill over
        shouldBeShowMoreByMessageSize = StringUtils.length(text.toString()) > TEXT_SIZE_LIMIT || ChatTextUtils.getNumLines(text.toString()) > MAX_LINE_COUNT;
    }

    /**
     * Builds an animator without starting it. The direction comes from isExpanded: collapsed
     * animates collapsedHeight to expandedHeight, and expanded does the reverse. isExpanded flips
     * only when the animator starts, so an animator that is never started changes no state.
     */
    private Animator getToggleAnimation() {
        int prevHeight = collapsedHeight;
        int nextHeight = expandedHeight;
        if (isExpanded) {
            prevHeight = expandedHeight;
            nextHeight = collapsedHeight;
        }

        final ValueAnimator animator = ValueAnimator.ofInt(prevHeight, nextHeight);

        // The older animator's lifecycle listeners are removed, so its end or cancel can no
        // longer touch isAnimating. It is then cancelled so its update listener stops.
        if (previousAnimation != null) {
            previousAnimation.removeAllListeners();
            previousAnimation.cancel();
        }
        previousAnimation = animator;

        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(interpolator);
        // Each frame writes the animated value into the layout height; onMeasure leaves that
        // height alone while isAnimating is true.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = value;
                setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                isExpanded = !isExpanded;
                if (stateChangedListener != null) stateChangedListener.onShowMoreChanged(isExpanded);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAnimating = true;
            }
        });
        return animator;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isLongMessage() {
        return isLongMessage;
    }

    public void toggle() {
        if (isExpandingDisabled) return;
        getToggleAnimation().start();
    }

    /**
     * Returns the animator unstarted so the caller decides when to start it, or null when
     * expanding is disabled.
     */
    public Animator getAnimatorForToggle() {
        if (isExpandingDisabled) return null;
        return getToggleAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isExpandingDisabled) {
            return;
        }
        // heights are left alone while a toggle animation is running
        if (!isAnimating) {
            int currHeight = getMeasuredHeight();

            boolean shouldBeShowMoreByMeasuredHeight = currHeight > collapsedHeight + cellHeightThreshold;

            if (shouldBeShowMoreByMessageSize && shouldBeShowMoreByMeasuredHeight) {
                isLongMessage = true;

                // Only grows, so a smaller later measure cannot shrink the target of the expand
                // animation.
                if (currHeight > expandedHeight) {
                    expandedHeight = currHeight;
                }

                int nextHeight = collapsedHeight;
                if (isExpanded) {
                    nextHeight = expandedHeight;
                }

                setMeasuredDimension(getMeasuredWidth(), nextHeight);

                // Listeners hear once per reset cycle, with the expanded state at that first long
                // measure.
                if (!isFirstMeasureComplete) {
                    for (ExpandingViewListener listener : listeners) listener.viewIsALongMessageView(isExpanded);
                    isFirstMeasureComplete = true;
                }
            }
        }
    }

    /**
     * Reports only the size rule from setText; whether the measured height also made the message
     * long is what isLongMessage returns.
     */
    public boolean isShowMoreMessage() {
        return shouldBeShowMoreByMessageSize;
    }

}
