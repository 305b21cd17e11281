package com.renrivik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.R;

/**
 * FAB with a text label.
 *
 * Figures out what text label and icon to set for the FAB from the attributes on its XML.
 *
 * Also adds padding on top of the fab, so things don't get clipped when the Fab expands on click.
 */
public class LabeledFAB extends LinearLayout {


    private TextView textView;

    public LabeledFAB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Setup. We add some padding in the right places so that when the FAB expands on touch,
        // we don't clip the highlight.
        final int topMin = getResources().getDimensionPixelSize(R.dimen.fab_padding_top_mini);
        final int rightMin = getResources().getDimensionPixelSize(R.dimen.fab_padding_right_mini);
        final int bottomMin = getResources().getDimensionPixelSize(R.dimen.fab_padding_bottom_mini);
        // Left padding reuses the bottom dimension.
        setPadding(bottomMin, topMin, rightMin, bottomMin);
        // With clipping off, the FAB's expanded touch highlight can draw into the padding.
        setClipToPadding(false);
        setClipChildren(false);
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.labeled_fab, this, true);
        textView = (TextView) findViewById(R.id.fab_label);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_button);
        // A non-clickable FAB doesn't consume touches, so taps reach this whole layout.
        fab.setClickable(false);
        // Index 0 is the icon drawable and index 1 the label. These indexes must match the
        // styleable's attribute order. A missing attribute gives null, so no icon or no text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabeledFAB);
        fab.setImageDrawable(typedArray.getDrawable(0));
        textView.setText(typedArray.getString(1));
        typedArray.recycle();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

}
