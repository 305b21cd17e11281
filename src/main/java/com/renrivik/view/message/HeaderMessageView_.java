package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.repositories.UserRepository_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects userRepo. It binds the time and sender text views of message_header_view, which the
 * parent's constructor inflates, and a click on the sender calls onClickSender.
 */
public final class HeaderMessageView_
    extends HeaderMessageView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HeaderMessageView_(Context context) {
        super(context);
        init_();
    }

    public HeaderMessageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HeaderMessageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * build calls onFinishInflate itself because a view made in code gets no such call from an
     * inflater. Without it, a click on the sender does nothing.
     */
    public static HeaderMessageView build(Context context) {
        HeaderMessageView_ instance = new HeaderMessageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The parent's constructor inflates the layout already; the flag keeps repeated calls from
        // binding the children twice, while the super call still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set during construction, so userRepo is available before inflation and before any view
        // is bound.
        userRepo = UserRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HeaderMessageView build(Context context, AttributeSet attrs) {
        HeaderMessageView_ instance = new HeaderMessageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HeaderMessageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        HeaderMessageView_ instance = new HeaderMessageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        timeView = ((TextView) hasViews.findViewById(R.id.timeView));
        senderTextView = ((TextView) hasViews.findViewById(R.id.senderTextView));
        // When the layout has no senderTextView, the field stays null and sender clicks do
        // nothing.
        if (senderTextView!= null) {
            senderTextView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickSender();
                }
            });
        }
    }

}
