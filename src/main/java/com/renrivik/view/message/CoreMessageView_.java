package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.repositories.UserRepository_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects app and userRepo. It binds the edit icon, message text and retry button of
 * base_message_view_children, which the parent's constructor inflates, then calls setupChildren.
 */
public final class CoreMessageView_
    extends CoreMessageView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CoreMessageView_(Context context) {
        super(context);
        init_();
    }

    public CoreMessageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CoreMessageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Views made in code get no onFinishInflate from an inflater. build calls it so the children
     * are bound as soon as it returns.
     */
    public static CoreMessageView build(Context context) {
        CoreMessageView_ instance = new CoreMessageView_(context);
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
        // Injected during construction, so both are set before inflation and before setupChildren.
        app = RenriVikApplication_.getInstance();
        userRepo = UserRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CoreMessageView build(Context context, AttributeSet attrs) {
        CoreMessageView_ instance = new CoreMessageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CoreMessageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CoreMessageView_ instance = new CoreMessageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editIcon = hasViews.findViewById(R.id.edited);
        messageTextView = ((MessageTextView) hasViews.findViewById(R.id.messageTextView));
        failButton = ((ImageButton) hasViews.findViewById(R.id.fail_button));
        // The retry button may be absent from the layout. The click listener is attached only when
        // it is found.
        if (failButton != null) {
            failButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRetryClick();
                }
            });
        }
        // Runs last, after every field and the retry listener are in place.
        setupChildren();
    }

}
