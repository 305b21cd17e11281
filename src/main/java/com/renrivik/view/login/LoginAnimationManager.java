/*
 * Runs slide transitions between two login screens in up to three stages. The outgoing view's
 * optional exit animation plays first, then the slide set from slideIn or slideOut, then the
 * incoming view's optional enter animation. prepareForTransition fires when the slide starts, and
 * onExitFinished and onEnterTransitionFinished fire when it ends. _currentAnimation holds the exit
 * or slide stage that is running so a new transition can cancel it. _isAnimating stays true from
 * the start of a transition until a slide ends uncancelled or reset is called.
 */
package com.renrivik.view.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renrivik.activities.SignedOutActivity;
import com.renrivik.controls.SimpleAnimatorListener;

public class LoginAnimationManager {

    /**
     * Milliseconds, applied by setDuration to both slide directions.
     */
    public static final int TRANSITION_SLIDE_ANIMATION_DURATION = 275;

    /**
     * Null when idle or after a slide ends uncancelled. The enter animation started at that point
     * is not stored here, so a later transition does not cancel it.
     */
    private AnimatorSet _currentAnimation;

    /**
     * A cancelled transition leaves this true until a later slide completes or reset is called.
     */
    private boolean _isAnimating = false;

    private final LoginContext _loginContext;

    /**
     * The activity is kept as a LoginContext, so it must implement that interface; the slides read
     * its screen width.
     */
    public LoginAnimationManager(SignedOutActivity loginContext) {
        _loginContext = loginContext;
    }

    public boolean isAnimating() {
        return _isAnimating;
    }

    /**
     * slideIn gets out first. With a width of 1080, out moves X 0 to -1080 and in moves 1080 to 0,
     * so the new view enters from the right.
     */
    public void transitionWithSlideIn(LoginView in, LoginView out) {
        transitionBetweenRenriVikViews(in, out, slideIn(out, in));
    }

    /**
     * slideOut's first parameter receives in, so with a width of 1080 the incoming view moves X
     * -1080 to 0 and the outgoing one 0 to 1080: it enters from the left.
     */
    public void transitionWithSlideOut(LoginView in, LoginView out) {
        transitionBetweenRenriVikViews(in, out, slideOut(in, out));
    }

    public void transitionBetweenRenriVikViews(final LoginView in, final LoginView out, final AnimatorSet animatorSet) {
        // On Android, cancel fires onAnimationCancel and then onAnimationEnd. The cancelled flags
        // in the listeners stop the old stage from chaining on or running its finish callbacks.
        if (_currentAnimation != null) {
            _currentAnimation.cancel();
        }

        _isAnimating = true;

        // Give the old screen a chance to exit
        AnimatorSet exitTransition = out.getExitTransition(_loginContext);

        // With an exit animation, the slide waits until it ends; without one, the slide starts at
        // once.
        if (exitTransition != null) {
            exitTransition.addListener(new SimpleAnimatorListener() {

                private boolean cancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        _currentAnimation = playInAnimation(in, out, animatorSet);
                        _currentAnimation.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }
            });
            // Storing the exit stage lets a new transition cancel it before the slide is ever
            // built.
            _currentAnimation = exitTransition;
            _currentAnimation.start();
        } else {
            _currentAnimation = playInAnimation(in, out, animatorSet);
            _currentAnimation.start();
        }
    }

    /**
     * Adds the listener to the given set and returns that same set, so the caller starts the set
     * it built.
     */
    private AnimatorSet playInAnimation(final LoginView in, final LoginView out, final AnimatorSet animatorSet) {

        animatorSet.addListener(new SimpleAnimatorListener() {

            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // This runs when the slide starts, which is after any exit animation has finished.
                in.prepareForTransition(_loginContext);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide skips every finish step, leaving _isAnimating true and
                // _currentAnimation pointing at the cancelled set.
                if (!cancelled) {
                    out.onExitFinished(_loginContext);
                    in.onEnterTransitionFinished(_loginContext);
                    if (in.getEnterTransition(_loginContext) != null) {
                        in.getEnterTransition(_loginContext).start();
                    }
                    _isAnimating = false;
                    _currentAnimation = null;
                }
            }
        });
        return animatorSet;
    }

    private AnimatorSet slideIn(final LoginView out, final LoginView in) {


        // The outgoing view starts at X 0 and ends one screen width left of it.
        ObjectAnimator exitAnimation = ObjectAnimator.ofFloat(out.getView(), View.X, new float[]{0, -_loginContext.getScreenWidth()});
        ObjectAnimator enterAnimation = ObjectAnimator.ofFloat(in.getView(), View.X, new float[]{_loginContext.getScreenWidth(), 0});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(TRANSITION_SLIDE_ANIMATION_DURATION);
        // An AnimatorSet passes its interpolator to each child, so both views decelerate together.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(enterAnimation, exitAnimation);
        return animatorSet;
    }

    private AnimatorSet slideOut(final LoginView out, final LoginView in) {

        ObjectAnimator exitAnimation = ObjectAnimator.ofFloat(out.getView(), View.X, new float[]{-_loginContext.getScreenWidth(), 0});
        ObjectAnimator enterAnimation = ObjectAnimator.ofFloat(in.getView(), View.X, new float[]{0, _loginContext.getScreenWidth()});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(TRANSITION_SLIDE_ANIMATION_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(enterAnimation, exitAnimation);
        return animatorSet;
    }

    /**
     * Only clears the flag; any running stage keeps playing and stays in _currentAnimation.
     */
    public void reset() {
        _isAnimating = false;
    }
}
