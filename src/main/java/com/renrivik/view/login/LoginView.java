package com.renrivik.view.login;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * One login screen. Call order: prepareForTransition, exit set, onExitFinished,
 * onEnterTransitionFinished, enter set. A null set is skipped.
 */
public interface LoginView {

    public View getView();

    public void prepareForTransition(LoginContext loginContext);

    // Returns an AnimatorSet to play before the transition starts
    public AnimatorSet getExitTransition(LoginContext loginContext);

    public void onExitFinished(LoginContext loginContext);

    public void onEnterTransitionFinished(LoginContext loginContext);

    // Returns an AnimatorSet to play after the transition in is done
    public AnimatorSet getEnterTransition(LoginContext loginContext);
}
