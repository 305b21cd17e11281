package com.renrivik.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Arrow button that points up or down; toggle() turns it over with a short rotation.
 */
public class ToggleArrowButton extends AppCompatImageButton {

    private static final int ROTATION_MILLIS = 200;

    private boolean down;

    public ToggleArrowButton(Context context) {
        super(context);
    }

    public ToggleArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleArrowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDown(boolean down) {
        this.down = down;
        animate().cancel();
        setRotation(down ? 180f : 0f);
    }

    public void toggle() {
        down = !down;
        animate().rotation(down ? 180f : 0f).setDuration(ROTATION_MILLIS).start();
    }
}
