package com.renrivik.view;

import android.animation.Animator;

/**
 * Supplies an animator to play together with a snack bar sliding in or out, so views under it can
 * move out of its way. A null animator means nothing else moves.
 */
public interface SnackBarAnimationProvider {

    Animator getAnimatorForShow(float yTranslation);

    Animator getAnimatorForHide(float yTranslation);
}
