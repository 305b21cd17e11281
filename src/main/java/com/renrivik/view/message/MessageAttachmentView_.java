/*
 * Subclass of MessageAttachmentView that injects the app and avatar-coordinator fields while it is
 * constructed, then binds child views and a click handler once onFinishInflate runs. Every
 * constructor ends in init_, which registers this object as a listener on its own notifier. Each
 * static build factory then calls onFinishInflate, which fires that notifier once, so
 * onViewChanged looks up the children, wires the file-name tap to mediaClick and finally calls
 * afterViews. The order matters: afterInject runs before any child field is set, and afterViews
 * runs only after all of them are assigned.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.view.ComboAvatarViewCoordinator_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the children of the message_attachment_view layout, which the parent's constructor
 * inflates, and makes the file name clickable.
 */
public final class MessageAttachmentView_
    extends MessageAttachmentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so a second call from the inflater or a build factory
     * neither rebinds the children nor attaches a second click listener.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier: init_ registers this view on it and onFinishInflate fires it, so the
     * child lookup reaches only this object.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageAttachmentView_(Context context) {
        super(context);
        init_();
    }

    public MessageAttachmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MessageAttachmentView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public MessageAttachmentView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Built in code, the view skips the inflater, so onFinishInflate is called here to bind the
     * children before returning.
     */
    public static MessageAttachmentView build(Context context) {
        MessageAttachmentView_ instance = new MessageAttachmentView_(context);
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
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // replaced. The registration on the next line attaches to whichever notifier is current,
        // and restoring the previous one at the end of init_ keeps later views from registering on
        // this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = RenriVikApplication_.getInstance();
        this.comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        // afterInject sees app and comboAvatarViewCoordinator already assigned, but every child
        // view field is still null until onViewChanged runs.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as build(Context), but it forwards attrs to the constructor; the returned view already
     * has its children bound and the click listener attached.
     */
    public static MessageAttachmentView build(Context context, AttributeSet attrs) {
        MessageAttachmentView_ instance = new MessageAttachmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageAttachmentView build(Context context, AttributeSet attrs, int defStyle) {
        MessageAttachmentView_ instance = new MessageAttachmentView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageAttachmentView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MessageAttachmentView_ instance = new MessageAttachmentView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        infoView = ((MessageAttachmentInfoView) hasViews.findViewById(R.id.attachmentInfoView));
        // With the null check, a layout that lacks fileNameTextView simply gets no click handler
        // instead of throwing.
        View view_fileNameTextView = hasViews.findViewById(R.id.fileNameTextView);
        if (view_fileNameTextView!= null) {
            view_fileNameTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageAttachmentView_.this.mediaClick();
                }

            }
            );
        }
        // afterViews comes last so that it can rely on every field assigned above. An id missing
        // from the layout leaves its field null rather than failing here.
        afterViews();
    }

}
