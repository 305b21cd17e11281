/*
 * Header row for a message list that shows a spinner while loading, a tappable retry text, or
 * nothing. It inflates its layout, fills the width, centres its content and starts in LOADING.
 * Callers then switch state with setState and attach the retry handler with
 * setOnRetryClickListener.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;

public class MessageListHeaderView extends LinearLayout {

    @BindView(R.id.message_list_header_text)
    TextView text;

    @BindView(R.id.message_list_header_progress)
    ProgressBar progressBar;

    public MessageListHeaderView(Context context) {
        super(context);
        init();
    }

    public MessageListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.message_list_header_view, this);
        // Sets match-parent width and wrap-content height on the header itself.
        setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        setGravity(Gravity.CENTER);

        ButterKnife.bind(this);
        // Binding must come before setState, which uses both bound views.
        setState(State.LOADING);
    }

    public void setState(State state) {
        if (state == State.LOADING) {
            progressBar.setVisibility(VISIBLE);
            text.setVisibility(GONE);
        } else if (state == State.RETRY) {
            progressBar.setVisibility(GONE);
            text.setVisibility(VISIBLE);
        } else if (state == State.HIDDEN) {
            progressBar.setVisibility(GONE);
            text.setVisibility(GONE);
        }

        // Clickable only in RETRY. Because setOnClickListener makes a view clickable, calling
        // setOnRetryClickListener after setState turns clicks back on until the next setState.
        text.setClickable(state == State.RETRY);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        text.setOnClickListener(listener);
    }


    /**
     * HIDDEN hides both children, RETRY shows only the text, and LOADING shows only the progress
     * bar.
     */
    public enum State {
        HIDDEN,
        RETRY,
        LOADING
    }
}
