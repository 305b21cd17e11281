/*
 * Subclass of ShowMoreLessView that fills its fields through the AndroidAnnotations runtime. Each
 * constructor calls init_, which registers this view as the listener on its own notifier and reads
 * the collapsed height from resources. When onFinishInflate first runs, the notifier calls
 * onViewChanged, which looks up four child views by id and then calls afterViews, so afterViews
 * always sees bound children. The build factories construct the view and call onFinishInflate
 * before returning it, so a view made with build is already bound.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowMoreLessView_
    extends ShowMoreLessView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    /**
     * One notifier per view: init_ registers this view with it, and the first onFinishInflate
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShowMoreLessView_(Context context) {
        super(context);
        init_();
    }

    public ShowMoreLessView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ShowMoreLessView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ShowMoreLessView build(Context context) {
        ShowMoreLessView_ instance = new ShowMoreLessView_(context);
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
        // replaceNotifier makes this view's notifier the current one and returns the one it
        // replaced, so the registration on the next line lands on this notifier; restoring the old
        // notifier afterwards leaves any outer binding untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelSize converts the dimension resource to a whole number of pixels.
        showLessHeight = getContext().getResources().getDimensionPixelSize(R.dimen.show_less_text_height);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ShowMoreLessView build(Context context, AttributeSet attrs) {
        ShowMoreLessView_ instance = new ShowMoreLessView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ShowMoreLessView build(Context context, AttributeSet attrs, int defStyle) {
        ShowMoreLessView_ instance = new ShowMoreLessView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout has no view with that id, and the casts below
        // throw ClassCastException if the view has a different type.
        container = hasViews.findViewById(R.id.show_more_less_container);
        showMoreLessLabel = ((TextView) hasViews.findViewById(R.id.show_more_less_label));
        divider = hasViews.findViewById(R.id.message_long_divider);
        arrowView = ((ImageView) hasViews.findViewById(R.id.arrow_view));
        // Runs only after all four fields are assigned, so afterViews can rely on them.
        afterViews();
    }

}
