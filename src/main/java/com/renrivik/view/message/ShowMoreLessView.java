/*
 * A clickable bar, hidden at first, that holds a label and an arrow and switches between a NORMAL
 * and an EXPANDED ViewState. A click only swaps viewState and reports it to the
 * OnStateChangedListener; it changes neither the label nor the arrow. show updates both instantly
 * through updateView, or the caller animates them with the Animators from getAnimatorForFade and
 * getAnimatorForArrowRotation. viewState starts null; until it is set, updateView treats it like
 * NORMAL, and onClick moves it to NORMAL.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;
import com.renrivik.util.DrawableUtils;

public class ShowMoreLessView extends RelativeLayout implements View.OnClickListener {

    @BindView(R.id.arrow_view) ImageView arrowView;
    @BindView(R.id.show_more_less_label) TextView showMoreLessLabel;
    @BindView(R.id.message_long_divider) View divider;
    @BindView(R.id.show_more_less_container) View container;
    @BindDimen(R.dimen.show_less_text_height) int showLessHeight;

    public OnStateChangedListener onStateChangedListener;
    ViewState viewState;

    /**
     * Arrow rotation in degrees: 0 points the show-more way, and 180 flips it for show-less.
     */
    private static final float SHOW_MORE_ANGLE = 0;
    private static final float SHOW_LESS_ANGLE = 180f;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();


    public ShowMoreLessView(Context context) {
        super(context);
        init();
    }

    public ShowMoreLessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowMoreLessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        inflate(getContext(), R.layout.show_more_less_view, this);
        setVisibility(View.GONE);
        // bind runs after inflate so the inflated children are present when their ids are looked
        // up.
        ButterKnife.bind(this);
        setOnClickListener(this);
        // Must come after bind, since it reads container's background.
        DrawableUtils.addRippleToViewWithDrawableBackground(getContext(), container.getBackground(), false,
                container);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    void updateView(){
        if (viewState == ViewState.EXPANDED ) {
            showMoreLessLabel.setText(R.string.show_less);
            setArrowAngle(SHOW_LESS_ANGLE);
        } else {
            showMoreLessLabel.setText(R.string.show_more);
            setArrowAngle(SHOW_MORE_ANGLE);
        }
    }

    void hide(){
        setVisibility(View.GONE);
    }

    void show(){
        // Skips resetting visibility when the bar is already visible, but always refreshes the
        // label and arrow from viewState.
        if ( getVisibility() != View.VISIBLE ) {
            setVisibility(View.VISIBLE);
        }
        updateView();
    }

    @Override
    public void onClick(View v) {
        // Example: NORMAL becomes EXPANDED; EXPANDED or a still-null state becomes NORMAL.
        if ( viewState == ViewState.NORMAL){
            viewState = ViewState.EXPANDED;
        }else{
            viewState = ViewState.NORMAL;
        }

        // The listener gets the new state; updating the label and arrow is left to it or to later
        // calls.
        if (onStateChangedListener != null){
            onStateChangedListener.onStateChanged(viewState);
        }
    }

    public enum ViewState {
        NORMAL, EXPANDED
    }

    public interface OnStateChangedListener{
        void onStateChanged(ViewState viewState);
    }

    /**
     * Picks the text to fade in: NORMAL fades to show_more, and any other state fades to
     * show_less.
     */
    public Animator getAnimatorForFade(ViewState viewState) {
        if (viewState == ViewState.NORMAL){
            return animateFade(R.string.show_more);
        }else{
            return animateFade(R.string.show_less);
        }
    }

    /**
     * Fades the label out over 200 ms, swaps its text once the fade-out ends, then fades it back
     * in over 200 ms, for 400 ms in all; the set is returned unstarted so the caller can start it
     * or combine it.
     */
    private Animator animateFade(final int stringResFadeIn) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(showMoreLessLabel, "alpha", 1f, 0f);
        alphaOut.setDuration(200);
        alphaOut.setInterpolator(interpolator);
        alphaOut.addListener(new AnimatorListenerAdapter(){
            @Override public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                showMoreLessLabel.setText(stringResFadeIn);
            }

        });

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(showMoreLessLabel, "alpha", 0f, 1f);
        alphaIn.setDuration(200);
        alphaIn.setInterpolator(interpolator);

        set.playSequentially(alphaOut, alphaIn);
        return set;
    }

    /**
     * NORMAL turns the arrow to SHOW_MORE_ANGLE and EXPANDED to SHOW_LESS_ANGLE.
     */
    public Animator getAnimatorForArrowRotation(ViewState viewState) {
        // Starts from the opposite angle rather than the current rotation, so the arrow jumps
        // there first if it was not already there.
        if (viewState == ViewState.NORMAL) {
            return animateArrowRotation(SHOW_LESS_ANGLE, SHOW_MORE_ANGLE);
        } else {
            return animateArrowRotation(SHOW_MORE_ANGLE, SHOW_LESS_ANGLE);
        }
    }

    /**
     * 400 ms, the same as the full out-and-in length of the label fade.
     */
    private Animator animateArrowRotation(float startAngle, float endAngle){
        ObjectAnimator rotate = ObjectAnimator.ofFloat(arrowView, "rotation", startAngle, endAngle);
        rotate.setDuration(400);
        rotate.setInterpolator(interpolator);

        return rotate;
    }

    private void setArrowAngle(float angle){
        arrowView.setRotation(angle);
    }

}
