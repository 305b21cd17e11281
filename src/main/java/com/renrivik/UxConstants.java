package com.renrivik;

public class UxConstants {

    /**
     * Animation constants
     */

    /** Standard animation duration */
    public static final int STALE_COUNT_ANIM_DURATION = 300;

    /** Fade to 30% */
    public static final float STALE_COUNT_ALPHA = 0.3f;

    /**
     * Private so the class, which holds only constants, cannot be instantiated.
     */
    private UxConstants() {
    }
}
