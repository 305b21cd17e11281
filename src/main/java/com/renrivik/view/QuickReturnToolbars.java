package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renrivik.R;

/**
 * The chat's toolbars (R.layout.quick_return_toolbars: the chat host toolbar and the sliding tabs)
 * that slide up out of view while the user reads older messages and slide back down on return.
 */
public class QuickReturnToolbars extends LinearLayout {

    private static final int ANIMATION_MILLIS = 200;

    SlidingTabLayout slidingTabs;

    private boolean inflated;

    public QuickReturnToolbars(Context context) {
        super(context);
    }

    public QuickReturnToolbars(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnToolbars(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuickReturnToolbars(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Inflated once, so a second call does not add the toolbars twice.
        if (!inflated) {
            inflated = true;
            setOrientation(VERTICAL);
            inflate(getContext(), R.layout.quick_return_toolbars, this);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        }
        super.onFinishInflate();
    }

    public SlidingTabLayout getSlidingTabs() {
        return slidingTabs;
    }

    public void animateHidden() {
        animate().translationY(-getHeight()).setDuration(ANIMATION_MILLIS).start();
    }

    public void animateVisible() {
        animate().translationY(0).setDuration(ANIMATION_MILLIS).start();
    }
}
