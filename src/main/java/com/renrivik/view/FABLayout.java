package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.renrivik.R;
import com.renrivik.util.VersionUtils;

/**
 * This layout facilitates the standard Material Design FAB animated menu.
 * The last child is the "main" FAB button, which is rotated when toggling;
 * the other children are expanded or collapsed.
 *
 * Below Lollipop, the padding of each button (or of its `fab_button` and `fab_card`)
 * is subtracted from its margins when first attaching.
 */
public class FABLayout extends LinearLayout
{

    private static final float MIN_ROTATION = 0f;
    private static final float MAX_ROTATION = 135f;

    private enum Action { EXPAND, COLLAPSE }
    /**
     * Null until the first toggle, so the first toggle expands.
     */
    private Action cur;

    private boolean paddingFixed;

    public FABLayout(Context context) {
        this(context, null);
    }

    public FABLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipToPadding(false);
        setGravity(Gravity.END | Gravity.BOTTOM);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Every child except the last starts INVISIBLE on attach. A later collapse sets them to
        // GONE.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (i != getChildCount() - 1) {
                v.setVisibility(View.INVISIBLE);
            }

            // Correct for the padding around the fab buttons introduced for lower API versions.
            View fabButton = v.findViewById(R.id.fab_button);
            if (paddingFixed) {
                continue;
            } else if (fabButton != null) {
                fixPadding(fabButton);
                fixPadding(v.findViewById(R.id.fab_card));
            } else {
                fixPadding(v);
            }
        }
        paddingFixed = true;
    }

    /**
     * Requires MarginLayoutParams. For example, padding 6 with margin 16 leaves a margin of 10,
     * and margins can go negative.
     */
    private void fixPadding(View v) {
        if (VersionUtils.isBuildVersionUnderLollipop()) {
            ((MarginLayoutParams) v.getLayoutParams()).topMargin -= v.getPaddingTop();
            ((MarginLayoutParams) v.getLayoutParams()).bottomMargin -= v.getPaddingBottom();
            ((MarginLayoutParams) v.getLayoutParams()).leftMargin -= v.getPaddingLeft();
            ((MarginLayoutParams) v.getLayoutParams()).rightMargin -= v.getPaddingRight();
        }
    }

    /**
     * Installs one listener on every child present now, including the main FAB. Children added
     * later get none.
     */
    public void setOnFABTappedListener(final OnFABTappedListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFABTapped(view, (Integer) view.getTag(R.id.fab_layout_position));
                }
            });
        }
    }

    /**
     * This method overrides the normal add view to store the position of the
     * child when it is added to the view. You may want to verify that this is
     * true at other points in the view's life cycle.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
         super.addView(child, index, params);
        // The tag is the child count minus one, which equals the child's position only when it is
        // appended at the end.
        child.setTag(R.id.fab_layout_position, getChildCount() - 1);
    }

    //region Toggles

    /**
     * Toggles the FAB layout.
     */
    public void toggle() {
        if (cur == Action.EXPAND) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Expands the FAB layout using an animation.
     */
    public void expand() {
        animate(Action.EXPAND);
        // The state is set after the animations start. toggle reads it to pick the next action.
        cur = Action.EXPAND;
    }

    /**
     * Collapses the FAB layout using an animation.
     */
    public void collapse() {
        animate(Action.COLLAPSE);
        cur = Action.COLLAPSE;
    }

    //endregion

    //region Animations

    /**
     * Animates the FAB to expand or collapse according to the given action provided.
     */
    private void animate(final Action action) {
        // The last child is the main FAB and only rotates.
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            Animation a;
            if (action == Action.EXPAND) {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fab_grow);
                // Staggers the children so the one nearest the main FAB grows first. With count 3,
                // the offsets are 160, 80 and 0 ms for i = 0, 1 and 2.
                a.setStartOffset(80 * (count - i - 1));
            } else {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fab_shrink);
            }
            a.setAnimationListener(new ExpandCollapseListener(child, action));
            child.startAnimation(a);
        }

        // Anim the fab
        final View mainFab = getChildAt(getChildCount() - 1);

        // Always starts from an endpoint, so toggling mid-rotation jumps to 0 or 135 first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainFab, "rotation",
                action == Action.EXPAND ? MIN_ROTATION : MAX_ROTATION,
                action == Action.EXPAND ? MAX_ROTATION : MIN_ROTATION);

        // Set the final rotation explicitly once the animation ends.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (action == Action.EXPAND) {
                    mainFab.setRotation(MAX_ROTATION);
                } else {
                    mainFab.setRotation(MIN_ROTATION);
                }
            }
        });
        animator.start();
    }

    //endregion

    /**
     * This is an Animation Listener which sets the visibility of the views being animated.
     */
    private static class ExpandCollapseListener implements Animation.AnimationListener  {
        private View targetView;
        private Action action;

        public ExpandCollapseListener(View targetView, Action action) {
            this.targetView = targetView;
            this.action = action;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Visible at start so the grow animation is seen. Collapse sets GONE only at the end
            // so the shrink animation plays in full.
            if (action == Action.EXPAND) {
                targetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (action == Action.COLLAPSE) {
                targetView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    /**
     * This is the interface for handling the FAB Layout.
     */
    public interface OnFABTappedListener {
        /**
         * The index comes from the fab_layout_position tag set in addView.
         */
        public void onFABTapped(View fab, int index);
    }

}
