/*
 * A container that expands or collapses to show or hide its children by animating its own layout
 * height. It starts out revealed. Callers choose whether the change is animated, and the header's
 * state callback flips it. Each change updates the flag and tells the listener first, then
 * measures the content against the parent's width and animates from the current height to the new
 * one.
 */
package com.renrivik.view.message;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.renrivik.R;

public class CardRevealerView extends RelativeLayout implements CardHeaderView.OnStateChangedListener {
    /**
     * Starts true, so a first reveal call does nothing, and only hide changes the state at first.
     */
    private boolean isRevealed = true;
    private RevealListener revealListener;
    /**
     * Protected so that same-package listeners can fade with the same timing curve.
     */
    protected TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    protected static final long REVEAL_ANIMATION_DURATION = 300L;

    public CardRevealerView(Context context) {
        super(context);
        initialize();
    }


    public CardRevealerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CardRevealerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardRevealerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.card_reveal_view, this);
    }

    /**
     * An animated flip between the revealed and hidden states.
     */
    public void toggleReveal() {
        if (isRevealed) {
            hide(true);
        } else {
            reveal(true);
        }
    }

    /**
     * The listener hears about the change here, before any height animation starts.
     */
    private void setRevealed(boolean isRevealed) {
        this.isRevealed = isRevealed;

        if (revealListener != null) {
            if (this.isRevealed) {
                revealListener.onReveal(this);
            } else {
                revealListener.onHide(this);
            }
        }
    }

    public void setRevealListener(RevealListener revealListener) {
        this.revealListener = revealListener;
    }

    /**
     * The state passed in is ignored, and the reveal state is flipped each time. The two therefore
     * stay in step only if both begin in matching states.
     */
    @Override
    public void onStateChanged(CardHeaderView.ViewState state) {
        toggleReveal();
    }

    /**
     * Returns early when the view is already revealed. It resets each child's height to wrap
     * content, so a measure with unspecified height yields the natural full height.
     */
    public void reveal(boolean animate) {
        if (isRevealed) {
            return;
        }

        setRevealed(true);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(params);
        }

        // The measured height becomes the target of the animation. With no animation, a
        // zero-length animator is still used, so the height is applied through the same update
        // path.
        measure();
        if (animate) {
            animateHeightTo(getMeasuredHeight(), REVEAL_ANIMATION_DURATION);
        } else {
            animateHeightTo(getMeasuredHeight(), 0);
        }
    }


    /**
     * Returns early when the view is already hidden, then animates the height down to 0. The
     * measure call does not affect a target of 0.
     */
    public void hide(boolean animate) {
        if (!isRevealed) {
            return;
        }

        setRevealed(false);

        measure();
        if (animate) {
            animateHeightTo(0, REVEAL_ANIMATION_DURATION);
        } else {
            animateHeightTo(0, 0);
        }
    }

    /**
     * Measures using exactly the parent's current width with no limit on height. The parent has to
     * be a View and already laid out, otherwise the width is 0.
     */
    private void measure() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Animates from the current drawn height, so a change that interrupts an earlier one starts
     * from the height the view has reached.
     */
    private void animateHeightTo(final int height, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), height);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = value;

                // Each frame sets the layout height and requests a new layout. After an expansion
                // the height stays at the fixed measured pixel value rather than wrap content.
                setLayoutParams(params);
            }
        });
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public interface RevealListener {
        void onReveal(CardRevealerView cardRevealerView);
        void onHide(CardRevealerView cardRevealerView);
    }
}
