/*
 * Turns horizontal drags on ListView rows into swipe-to-dismiss gestures. On ACTION_DOWN, onTouch
 * hit-tests the touched row and starts a velocity tracker. While ACTION_MOVE stays mostly
 * horizontal, it slides the row's inner chat_cell view. On ACTION_UP it either animates the cell
 * off-screen or back to zero. A dismissed row goes to performDismiss, which shrinks its height and
 * queues it; once every overlapping dismiss animation has finished, the queued positions are
 * reported together through DismissCallbacks.onDismiss and the rows are restored. The listener
 * from makeScrollListener pauses detection while the list is touch-scrolled, and per-gesture
 * fields are cleared at the end of each UP or CANCEL.
 */
package com.renrivik.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrivik.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link android.view.View.OnTouchListener} that makes the list items in a {@link ListView}
 * dismissable.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    /**
     * Multiplied by 16 in the constructor, so a fling must be far faster than the platform minimum
     * to count as a dismissal.
     */
    private int mMinFlingVelocity;
    /**
     * Flings faster than this upper bound in pixels per second are not treated as dismissals.
     */
    private int mMaxFlingVelocity;
    /**
     * Duration in milliseconds of both the slide animation and the height collapse animation.
     */
    private final long ANIMATION_TIME = 200;

    // Fixed properties
    private ListView listView;
    private DismissCallbacks mCallbacks;

    /**
     * Pixel elevation given to the cell while it is dragged; defaultElevation is restored by
     * resetSlideViewState.
     */
    private final int raisedElevation;
    private final int defaultElevation;
    /**
     * Starts at 1 so the first onTouch reads the real list width; it is re-read while below 2,
     * e.g. when the list has not been laid out yet and reports width 0.
     */
    private int mViewWidth = 1;
    /**
     * A touch whose x lies left of this pixel margin never starts a swipe.
     */
    private final int chatIconMarginInPx;

    // Transient properties
    private List<PendingDismissData> mPendingDismisses = new ArrayList<>();
    /**
     * Count of dismiss animations begun on ACTION_UP whose height collapse has not ended; the
     * batch is reported when it returns to 0.
     */
    private int mDismissAnimationRefCount = 0;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition; //position of the list item that was touched
    private View mDownView;
    private View mSlideView; //chat_cell
    private View mDeleteView; //delete_chat
    /**
     * Indicator views inside the delete view; during a drag, only the one on the side the cell
     * uncovers is visible.
     */
    private View mXLeft;
    private View mXRight;
    /**
     * Set through setEnabled; while true, ACTION_DOWN and ACTION_MOVE are ignored.
     */
    private boolean mPaused;

    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator;
    private LinearInterpolator mLinearInterpolator;

    // positions whose dismiss animation is still in progress
    private Set<Integer> currentDismisses = new HashSet<>();
    /**
     * Signed slop (+mSlop or -mSlop) matching the drag direction; it is subtracted from deltaX so
     * the cell starts moving from 0 at the point where the slop was crossed.
     */
    private int mSwipingSlop;
    /**
     * Passed as the third argument of onDismiss; it holds the position whose collapse started most
     * recently.
     */
    private int lastDismissedPosition;

    /**
     * The callback interface used by {@link com.renrivik.controls.SwipeDismissListViewTouchListener} to inform its client
     * about a successful dismissal of one or more list item positions.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called once the user dismisses the items at {@code reverseSortedPositions}.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions, int lastDismissedPosition);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     * @param callbacks The callback to trigger when the user has indicated that she would like to
     * dismiss one or more list items.
     */
    public SwipeDismissListViewTouchListener(Context context, ListView listView, DismissCallbacks callbacks) {
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        // Values come from the list's context so that slop and velocities are scaled for its
        // display density.
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mLinearInterpolator = new LinearInterpolator();
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.listView = listView;
        this.mCallbacks = callbacks;
        // Dimensions are resolved to pixels once, here, rather than on every event.
        raisedElevation = context.getResources().getDimensionPixelSize(R.dimen.chat_cell_raised_elevation);
        defaultElevation = context.getResources().getDimensionPixelSize(R.dimen.chat_cell_rest_elevation);
        chatIconMarginInPx = context.getResources().getDimensionPixelSize(R.dimen.chat_icon_leftmargin);
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    /**
     * Returns an {@link android.widget.AbsListView.OnScrollListener} to be added to the {@link
     * ListView} using {@link ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}.
     * If a scroll listener is already assigned, the caller should still pass scroll changes through
     * to this listener. This will ensure that this {@link com.renrivik.controls.SwipeDismissListViewTouchListener}
     * is paused during list view scrolling.</p>
     *
     * @see com.renrivik.controls.SwipeDismissListViewTouchListener
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Swipes are disabled only while the finger is scrolling the list; the idle and
                // fling states re-enable them.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = listView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                if (motionEvent.getX() < chatIconMarginInPx){ //outside boundaries x
                    return false;
                }

                // find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoordinates = new int[2];
                // Child hit rects are in the list's coordinate space, so raw screen coordinates
                // are shifted by the list's screen origin. Example: a raw touch at (300, 900) with
                // the list at (0, 200) tests the point (300, 700).
                listView.getLocationOnScreen(listViewCoordinates);

                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) { //find the deleteView in the child
                        // A row that is already animating out is not selected again; the loop
                        // simply stops.
                        if(currentDismisses.contains(listView.getPositionForView(child))){
                            break; //don't reselect this
                        }
                        mDownView = child;
                        mSlideView = child.findViewById(R.id.chat_cell);
                        mDeleteView = child.findViewById(R.id.delete_chat);

                        // The indicators are looked up only when the row has a delete view.
                        if (mDeleteView != null) {
                            mXLeft = mDeleteView.findViewById(R.id.delete_left);
                            mXRight = mDeleteView.findViewById(R.id.delete_right);
                        }
                        break;
                    }
                }

                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = listView.getPositionForView(mDownView);
                    // Only rows the callback accepts get a velocity tracker. A non-null tracker is
                    // what MOVE, UP and CANCEL check to know that a swipe candidate is active.
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        mDownView = null;
                        mSlideView = null;
                        mDeleteView = null;

                        mXLeft = null;
                        mXRight = null;
                    }
                }
                // Returns false so the list still receives the down event for its own clicks and
                // scrolling.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                // User let go - figure out whether to animate the view out, or back into place
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Velocities are computed in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: the drag must exceed half the width while swiping. Example: with
                // width 1080, deltaX -600 dismisses to the left because 600 > 540.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // For a fling, the side comes from the sign of the velocity; the line above
                    // has already required that sign to match the drag's sign.
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                // If the row's position was INVALID_POSITION, the gesture falls through to the
                // snap-back branch.
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    final View deleteView = mDeleteView;
                    final View slideView = mSlideView;
                    final View downView = mDownView; // mDownView gets null'd before animation ends
                    downView.setClickable(false);
                    final int downPosition = mDownPosition;
                    // Counted before the slide starts, so a dismissal begun while another collapse
                    // is still running keeps the count above 0 and joins the same batch.
                    ++mDismissAnimationRefCount;
                    // Recorded immediately, so an ACTION_DOWN on this row during its slide is
                    // ignored.
                    currentDismisses.add(downPosition);
                    // Slides the cell a full width off the chosen side; the height collapse in
                    // performDismiss begins only when this slide ends.
                    mSlideView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(mAccelerateDecelerateInterpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, slideView, deleteView, downPosition);
                                }
                            });
                } else {
                    // cancel
                    final View slideView = mSlideView;
                    // Snaps the cell back; its elevation and pressed state are reset whether this
                    // animation ends or is cancelled.
                    mSlideView.animate()
                            .translationX(0)
                            .setDuration(ANIMATION_TIME)
                            .setInterpolator(mAccelerateDecelerateInterpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    resetSlideViewState(slideView);
                                }
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    resetSlideViewState(slideView);
                                }
                            });
                }
                // The tracker is recycled and nulled so later MOVE or UP events arriving without a
                // new DOWN are ignored.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                // keep the slide view pressed unless no swipe happened
                mSlideView.setPressed(true);
                // With no swipe, the cell is reset right away instead of staying pressed until an
                // animation listener runs.
                if(!mSwiping) {
                    resetSlideViewState(mSlideView);
                }
                // Clears per-gesture references; the animation listeners keep their own final
                // copies.
                mDownView = null;
                mSlideView = null;
                mDeleteView = null;

                mXLeft = null;
                mXRight = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;

                // A swipe starts once horizontal movement passes the slop and vertical movement is
                // under half of it. Example: with slop 8 and deltaX 30, deltaY 10 starts a swipe
                // because 10 < 15, but deltaY 20 does not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    if(!mSwiping) {//setup state on first swipe
                        ViewCompat.setElevation(mSlideView, raisedElevation);
                        mSlideView.setPressed(true);
                    }
                    mSwiping = true;
                    // Recomputed on every qualifying move, so it follows the drag's current
                    // direction.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);

                    // Stops parent views from intercepting the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel listview's touch
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The copied event keeps the pointer-index bits, so the list ends its own
                    // handling of this pointer, such as scrolling or a pressed row, while the
                    // swipe takes over.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {//swiping already
                    // Example: with slop 8 and deltaX 50, the translation is 42; mXLeft shows
                    // because the cell moves right and uncovers the left side.
                    float slidePos = deltaX - mSwipingSlop;
                    if(slidePos > 0) {
                        mXLeft.setVisibility(View.VISIBLE);
                        mXRight.setVisibility(View.INVISIBLE);
                    } else {
                        mXLeft.setVisibility(View.INVISIBLE);
                        mXRight.setVisibility(View.VISIBLE);
                    }
                    mSlideView.setPressed(true);//keep pressed state
                    mSlideView.setTranslationX(slidePos);//slides over
                    // Consuming the move keeps the list from scrolling along with the swipe.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // Only a cell that actually moved is animated back; its state is reset right
                // below, so this animation needs no listener.
                if (mSlideView != null && mSwiping) {
                    mSlideView.animate().translationX(0).setInterpolator(mAccelerateDecelerateInterpolator).setDuration(ANIMATION_TIME).setListener(null);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;

                resetSlideViewState(mSlideView);

                mDownView = null;
                mSlideView = null;
                mDeleteView = null;

                mXLeft = null;
                mXRight = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }
        }

        // Events not handled above are left unconsumed so the list behaves normally.
        return false;
    }

    /**
     * Returns a cell to default elevation and unpressed; used after cancels, releases without a
     * swipe, snap-backs and finished batches.
     */
    private void resetSlideViewState(View slideView) {
        ViewCompat.setElevation(slideView, defaultElevation);
        slideView.setPressed(false);
    }

    /**
     * Holds one dismissed row with its cell and delete views until the batch is reported and the
     * views are restored; the natural order is by descending position.
     */
    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;
        private final View slideView;
        private final View deleteView;

        public PendingDismissData(int position, View view, View slideView, View deleteView) {
            this.position = position;
            this.view = view;
            this.slideView = slideView;
            this.deleteView = deleteView;
        }

        /**
         * Subtracting positions cannot overflow, since list positions are small ints.
         */
        @Override
        public int compareTo(PendingDismissData other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * Collapses the row's height from its current value to 1 pixel over ANIMATION_TIME, writing
     * each animated value into the row's layout params. Each call queues its row in
     * mPendingDismisses and decrements mDismissAnimationRefCount when it ends. The call whose end
     * brings the count to 0 reports every pending position at once and restores every pending row.
     */
    private void performDismiss(final View dismissView, final View slideView, final View deleteView, final int dismissPosition) {
        // Animate the dismissed list item to zero-height and fire the dismiss callback when
        // all dismissed list item animations have completed.

        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The collapse stops at 1 pixel rather than 0.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(ANIMATION_TIME);
        animator.setInterpolator(mLinearInterpolator);
        lastDismissedPosition = dismissPosition;

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --mDismissAnimationRefCount;
                // Each delete view is hidden when its own collapse ends and shown again when the
                // batch is restored.
                deleteView.setVisibility(View.INVISIBLE);

                if (mDismissAnimationRefCount == 0) {
                    // No active animations, process all pending dismisses.
                    // Sort by descending position
                    Collections.sort(mPendingDismisses);

                    // Filled from the descending-sorted list. Example: pending positions 2, 7 and
                    // 4 are passed as [7, 4, 2], so removing them in order never shifts a position
                    // not yet removed.
                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = mPendingDismisses.get(i).position;
                    }
                    // The client is called before the views are restored below.
                    mCallbacks.onDismiss(listView, dismissPositions, lastDismissedPosition);

                    mDownPosition = ListView.INVALID_POSITION;
                    // Reset translation, alpha and height for each dismissed view
                    ViewGroup.LayoutParams lp;
                    for (PendingDismissData pendingDismiss : mPendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        pendingDismiss.slideView.setTranslationX(0);
                        resetSlideViewState(pendingDismiss.slideView);

                        pendingDismiss.deleteView.setVisibility(View.VISIBLE);
                        lp = pendingDismiss.view.getLayoutParams();
                        // Every pending row gets the originalHeight captured by this animator,
                        // which is the one that finished last.
                        lp.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(lp);
                    }

                    //cancel out the tapping
                    long now = SystemClock.uptimeMillis();
                    // A synthetic cancel clears any touch or pressed state the list kept from the
                    // gesture.
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancel);

                    // Emptying both collections allows the rows to be swiped again.
                    mPendingDismisses.clear();
                    currentDismisses.clear();
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Runs on every animation frame, re-laying out the row at the new height.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Queued before start() so the entry exists when the end listener runs.
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView, slideView, deleteView));
        animator.start();

    }
}
