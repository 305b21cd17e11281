/*
 * Collapses its content children to zero height or grows them to their wrapped height, switching
 * between the two on each click on the view itself. A click goes to hide or reveal. Each returns
 * early if the state already matches; otherwise it calls setRevealed, which notifies any
 * RevealListener and swaps the overlay text. It then measures and runs animateHeightTo to resize
 * the children and cross-fade the text. Measuring reads the parent's width, so the view must sit
 * under a View parent first.
 */
package com.renrivik.view.message;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;
import com.renrivik.view.ToggleArrowButton;

public class RevealView extends RelativeLayout implements View.OnClickListener {
    /**
     * Milliseconds for the animated paths; the instant paths pass 0 instead.
     */
    protected static final long REVEAL_ANIMATION_DURATION = 300;

    @BindView(R.id.revealButton) ToggleArrowButton revealButton;
    @BindView(R.id.text) TextView text;

    /**
     * Starts true, so on a fresh view a reveal call returns at once and the first click hides.
     */
    private boolean isRevealed = true;
    private RevealListener revealListener;
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Italic image_hidden text, shown in text while the content is hidden.
     */
    private CharSequence hiddenText;

    public RevealView(final Context context) {
        super(context);
        initialize();
    }


    public RevealView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    public RevealView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RevealView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    void initialize() {

        // inflate with this as root attaches the layout's children here and returns this, so
        // ButterKnife finds the ids among them.
        ButterKnife.bind(this, inflate(getContext(), R.layout.reveal_view_children, this));

        text.setText(" ");

        SpannableString s = new SpannableString(getResources().getString(R.string.image_hidden));
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hiddenText = s;

        setOnClickListener(this);
    }

    private void toggleReveal() {
        if (isRevealed) {
            hide(true);
        } else {
            reveal(true);
        }
    }

    /**
     * Notifies the listener before refreshText, and does so even when the value is unchanged;
     * reveal and hide avoid repeats by returning early.
     */
    void setRevealed(final boolean isRevealed) {
        this.isRevealed = isRevealed;
        if (revealListener != null) {
            if (this.isRevealed) {
                revealListener.onReveal(this);
            } else {
                revealListener.onHide(this);
            }
        }
        refreshText();
    }

    public void setRevealListener(final RevealListener revealListener) {
        this.revealListener = revealListener;
    }

    @Override
    public void onClick(final View view) {
        toggleReveal();
    }

    void refreshText() {
        if (this.isRevealed) {
            text.setText(" ");
        } else {
            text.setText(hiddenText);
        }
    }

    void reveal(final boolean animate) {
        if (this.isRevealed) {
            return;
        }
        setRevealed(true);

        // All children, the button and text included, go back to WRAP_CONTENT so the measure below
        // reports the full natural height, not what an earlier hide shrank them to.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(params);
        }

        measure();

        // The instant path still goes through animateHeightTo, with duration 0, so the same
        // resizing and fade take effect at once.
        if (animate) {
            revealButton.toggle();
            animateHeightTo(getMeasuredHeight(), REVEAL_ANIMATION_DURATION);
        } else {
            revealButton.setDown(true);
            animateHeightTo(getMeasuredHeight(), 0);
        }

    }

    void hide(final boolean animate) {
        if (!this.isRevealed) {
            return;
        }
        setRevealed(false);

        measure();

        if (animate) {
            revealButton.toggle();
            animateHeightTo(0, REVEAL_ANIMATION_DURATION);
        } else {
            revealButton.setDown(false);
            animateHeightTo(0, 0);
        }
    }

    /**
     * Width is pinned to the parent's current width and height is left UNSPECIFIED, so
     * getMeasuredHeight gives the height the content wants at that width.
     */
    private void measure() {
        measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Height runs from the current getHeight to newHeight. Example: revealing from 0 to a measured
     * 240 fades text from alpha 1 to 0 while the content children grow from 0 to 240; hiding to 0
     * fades text back in from 0 to 1.
     */
    void animateHeightTo(final int newHeight, final long duration) {
        AnimatorSet a = new AnimatorSet();

        ObjectAnimator alphaAnimator = newHeight > 0 ? ObjectAnimator.ofFloat(text, View.ALPHA, 1, 0) : ObjectAnimator.ofFloat(text, View.ALPHA, 0, 1);
        alphaAnimator.setInterpolator(interpolator);

        ValueAnimator heightAnimator = ValueAnimator.ofInt(getHeight(), newHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    // Only content children follow the animated value; the button and text keep
                    // their own heights.
                    if ((childView != revealButton) && (childView != text)) {
                        resize(childView, value);
                    }
                }
            }

            private void resize(View v, int value) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = value;
                v.setLayoutParams(params);
            }
        });

        heightAnimator.setInterpolator(interpolator);

        // A duration set on the AnimatorSet applies to both animators and overrides any they had.
        a.setDuration(duration);
        a.playTogether(alphaAnimator, heightAnimator);
        a.start();
    }

    public interface RevealListener {
        void onHide(RevealView rv);

        void onReveal(RevealView rv);
    }

}
