/*
 * Shows an in-layout notification banner that slides down from the top of a given ViewGroup, with
 * a themed icon, a title, a body and up to two action buttons, and slides back up when dismissed.
 * A Builder collects the options, and build() checks the required ones before the private
 * constructor copies everything into final fields. show() inflates the layout, wires the click
 * handlers and animates the banner in. A tap on the top row switches between collapsed and
 * expanded heights. The close icon either dismisses through hide() or, in always-on mode, toggles
 * the height instead. rootView stays non-null from show() until the hide animation ends, and
 * show() does nothing during that time.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivik.R;

/**
 * A view similar to Snackbars that slides down the screen and shows a message plus optional actions.
 */
public class Flag {

    /**
     * Each theme carries the drawable resource that show() puts in the flag's icon view.
     */
    public enum Theme {
        WARNING(R.drawable.flag_type_warning),
        ERROR(R.drawable.flag_type_error),
        INFO(R.drawable.flag_type_info),
        CONFIRM(R.drawable.flag_type_confirm),
        UNLOCKED(R.drawable.flag_unlock),
        LOCKED(R.drawable.flag_lock);

        int drawableId;

        Theme(int drawableId) {
            this.drawableId = drawableId;
        }
    }

    /**
     * Single callback type, used for the positive and negative buttons and for the close tap
     * outside always-on mode.
     */
    public interface ActionListener {
        void onActionClick();
    }

    /**
     * The anchor is the parent the flag view is added to, and it supplies the Context that the
     * Builder's int overloads use to resolve strings.
     */
    public static Builder newBuilder(ViewGroup anchorView) {
        return new Builder(anchorView);
    }

    /**
     * Fluent setter object in which each setter returns the same Builder. Fields left unset keep
     * their Java defaults (null, false or 0), and show() treats those as not configured.
     */
    public static class Builder {
        private final ViewGroup anchorView;
        public int flagBackgroundColor;
        private Theme theme;
        private String title;
        private String body;
        private String positiveAction;
        private String negativeAction;
        private ActionListener positiveActionListener;
        private ActionListener negativeActionListener;
        private boolean alwaysOnFlag;
        private int alwaysOnDrawable;
        private ActionListener dismissActionListener;
        private boolean disableAnimations;
        private boolean hideShadow;
        private boolean disableActions;

        private Builder(ViewGroup anchorView) {
            this.anchorView = anchorView;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved at once from the anchor's context, not later in show().
         */
        public Builder title(int titleId) {
            return title(anchorView.getContext().getString(titleId));
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder body(int bodyId) {
            return body(anchorView.getContext().getString(bodyId));
        }

        /**
         * show() displays a button only when both its label and its listener are non-null; if
         * either is null, that button is hidden.
         */
        public Builder positiveAction(String actionStr, ActionListener listener) {
            positiveAction = actionStr;
            positiveActionListener = listener;
            return this;
        }

        public Builder positiveAction(int actionId, ActionListener listener) {
            return positiveAction(anchorView.getContext().getString(actionId), listener);
        }

        public Builder negativeAction(String negativeAction, ActionListener listener) {
            this.negativeAction = negativeAction;
            negativeActionListener = listener;
            return this;
        }

        /**
         * The argument is used as a color resource id, because show() passes it to
         * ContextCompat.getColor. 0 keeps the layout's own background.
         */
        public Builder backgroundColor(int color) {
            flagBackgroundColor = color;
            return this;
        }

        public Builder hideShadow() {
            hideShadow = true;
            return this;
        }

        /**
         * Hides the whole button row, and makes toggleExpandedState use the expanded height meant
         * for a flag without buttons.
         */
        public Builder disableActions() {
            disableActions = true;
            return this;
        }


        /**
         * Show a collapsable flag with an X by default, unless icon is set.
         * Expand/Collapse on click. Flag will not dismiss on tap.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public Builder alwaysOnMode(int drawable) {
            // A non-zero drawable replaces the close icon. A close tap then toggles expansion in
            // onDismissTap instead of hiding the flag, so the caller has to call hide() to remove
            // it.
            this.alwaysOnFlag = true;
            this.alwaysOnDrawable = drawable;
            return this;
        }

        /**
         * Called just before hide() when the close icon is tapped. It is not called in always-on
         * mode, where that tap only toggles the height.
         */
        public Builder dismissAction(ActionListener listener) {
            dismissActionListener = listener;
            return this;
        }

        /**
         * Package-private. When true, each animator here gets duration 0, so slides and resizes
         * happen in a single step.
         */
        Builder disableAnimations(boolean disableAnimations) {
            this.disableAnimations = disableAnimations;
            return this;
        }

        /**
         *
         * @return the constructed flag instance
         * @throws IllegalArgumentException if no anchor view, theme, title, or body is given
         */
        public Flag build() {
            // The checks run in this order, so only the first missing value is reported. Actions,
            // colors and listeners are optional.
            if (anchorView == null) {
                throw new IllegalArgumentException("No anchor view specified for flag");
            } else if (theme == null) {
                throw new IllegalArgumentException("No theme specified for flag");
            } else if (title == null) {
                throw new IllegalArgumentException("No title specified for flag");
            } else if (body == null) {
                throw new IllegalArgumentException("No body specified for flag");
            }

            return new Flag(this);
        }
    }

    /**
     * Configuration copied once from the Builder; changing the Builder afterwards does not affect
     * a Flag that is already built.
     */
    private final ViewGroup anchorView;
    private final Theme theme;
    private final String title;
    private final String body;
    private final String positiveAction;
    private final String negativeAction;
    private final ActionListener positiveActionListener;
    private final ActionListener negativeActionListener;
    private final ActionListener dismissActionListener;
    private final boolean disableAnimations;
    private final boolean alwaysOnFlag;
    private final int alwaysOnToggleDrawable;
    private final int flagBackgroundColor;
    private final boolean hideShadow;
    private final boolean disableActions;

    /**
     * View state that exists only while the flag is shown: rootView also marks whether the flag is
     * shown, and expanded records the current height target.
     */
    private ViewGroup rootView;
    private ViewGroup contentView;
    private ImageView closeView;
    private boolean expanded;

    private Flag(Builder builder) {
        anchorView = builder.anchorView;
        theme = builder.theme;
        title = builder.title;
        body = builder.body;
        negativeAction = builder.negativeAction;
        positiveAction = builder.positiveAction;
        negativeActionListener = builder.negativeActionListener;
        positiveActionListener = builder.positiveActionListener;
        dismissActionListener = builder.dismissActionListener;
        disableAnimations = builder.disableAnimations;
        alwaysOnFlag = builder.alwaysOnFlag;
        alwaysOnToggleDrawable = builder.alwaysOnDrawable;
        flagBackgroundColor = builder.flagBackgroundColor;
        hideShadow = builder.hideShadow;
        disableActions = builder.disableActions;
    }

    public void show() {
        // Ignores a second show() while the flag is shown or still sliding out, because hide()
        // clears rootView only when its animation ends.
        if (rootView != null) {
            return;
        }

        Context context = anchorView.getContext();
        // Inflated without a parent so it can be added to the anchor later. expanded is reset
        // because a Flag can be shown again after hide() finishes.
        rootView = (ViewGroup) View.inflate(context, R.layout.flag, null);
        expanded = false;

        contentView = (ViewGroup) rootView.findViewById(R.id.linearlayout_flag);
        ViewGroup topContents = (ViewGroup) rootView.findViewById(R.id.linearlayout_flag_top);

        TextView titleView = (TextView) rootView.findViewById(R.id.textview_flag_title);
        TextView bodyView = (TextView) rootView.findViewById(R.id.textview_flag_body);
        ImageView icon = (ImageView) rootView.findViewById(R.id.imageview_flag_icon);
        LinearLayout buttonHolder = (LinearLayout) rootView.findViewById(R.id.ll_flag_button_holder);
        View flagShadow = rootView.findViewById(R.id.view_flag_shadow);
        closeView = (ImageView) rootView.findViewById(R.id.imageview_flag_close);

        Button positiveButton = (Button) rootView.findViewById(R.id.button_flag_action_positive);
        Button negativeButton = (Button) rootView.findViewById(R.id.button_flag_action_negative);

        // Set the view data
        icon.setImageResource(theme.drawableId);
        titleView.setText(title);
        bodyView.setText(body);

        // In every mode, a tap anywhere in the top row toggles between the collapsed and expanded
        // states.
        topContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpandedState();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissTap();
            }
        });

        // Setup button data
        if (!disableActions) {
            setupButton(positiveAction, positiveActionListener, positiveButton);
            setupButton(negativeAction, negativeActionListener, negativeButton);
        } else {
            buttonHolder.setVisibility(View.GONE);
        }

        // The collapsed height is also the slide-in distance: the view starts that many pixels
        // above its final position.
        int flagHeight = context.getResources().getDimensionPixelSize(R.dimen.heightcollapsed_flag);
        // A custom always-on drawable replaces the close icon from the start; the toggle listener
        // later swaps it for the close icon while the flag is expanded.
        if (alwaysOnToggleDrawable != 0) {
            closeView.setImageDrawable(ContextCompat.getDrawable(context, alwaysOnToggleDrawable));
        }

        if (flagBackgroundColor != 0) {
            contentView.setBackgroundColor(ContextCompat.getColor(context, flagBackgroundColor));
        }

        if (hideShadow) {
            flagShadow.setVisibility(View.GONE);
        }

        // The view is attached before the animator starts. The animator then moves it on the Y
        // axis from -flagHeight to 0.
        anchorView.addView(rootView);

        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, -flagHeight, 0);
        if (disableAnimations) {
            animator.setDuration(0);
        }
        animator.start();
    }

    /**
     * Hides the button unless both a label and a listener exist, so a label without a listener
     * never shows as a button.
     */
    private void setupButton(String actionString, final ActionListener listener, Button attachedButton) {
        if (actionString == null || listener == null) {
            attachedButton.setVisibility(View.GONE);
        } else {
            attachedButton.setVisibility(View.VISIBLE);
            attachedButton.setText(actionString);

            attachedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClick();
                }
            });
        }
    }

    private void toggleExpandedState() {
        // contentView is assigned only in show(), so a toggle before then returns with no effect.
        if (contentView == null) {
            return;
        }

        Resources resources = contentView.getContext().getResources();
        // Starts from the current measured height. expanded is flipped before the animator is
        // built, so the listeners added below read the new state.
        int startHeight = contentView.getHeight();
        expanded = !expanded;

        int endHeight;
        // Expanding picks the shorter disabled-actions height when the button row is hidden, and
        // heightexpanded_flag otherwise. Collapsing always ends at heightcollapsed_flag.
        if (expanded) {
            if (disableActions) {
                endHeight = resources.getDimensionPixelSize(R.dimen.heightexpanded_disabled_actions_flag);
            } else {
                endHeight = resources.getDimensionPixelSize(R.dimen.heightexpanded_flag);
            }
        } else {
            endHeight = resources.getDimensionPixelSize(R.dimen.heightcollapsed_flag);
        }

        // Each animated int becomes contentView's layout height. For example, from 56 to 120
        // pixels the view is laid out again at each intermediate value until it reaches 120.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                contentView.setLayoutParams(params);
            }
        });

        if (disableAnimations) {
            animator.setDuration(0);
        }

        addListenerIfToggleDrawableIsSet(animator);
        animator.start();
    }

    /**
     * Needed only when a custom toggle drawable exists. Expanding switches to the close icon as
     * the animation starts, and collapsing restores the custom drawable when it ends, so the close
     * icon shows for the whole expanded state.
     */
    private void addListenerIfToggleDrawableIsSet(ValueAnimator animator) {
        if (alwaysOnToggleDrawable != 0) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (expanded) {
                        closeView.setImageDrawable(ContextCompat.getDrawable(anchorView.getContext(), R.drawable.flag_close));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!expanded) {
                        closeView.setImageDrawable(ContextCompat.getDrawable(anchorView.getContext(), alwaysOnToggleDrawable));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    public void hide() {
        if (rootView == null) {
            return;
        }

        // Slides up by the view's current height. If the view has not been laid out yet, that
        // height is 0, and the view is removed without visible movement.
        int hideHeight = rootView.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0, -hideHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the view and clearing rootView wait for the animation to end, so show()
                // stays blocked until the view is actually gone.
                anchorView.removeView(rootView);
                rootView = null;
            }
        });

        if (disableAnimations) {
            animator.setDuration(0);
        }

        animator.start();
    }

    private void onDismissTap() {
        // In always-on mode the close icon only toggles, and the dismiss listener is not called.
        // Otherwise the listener runs first and then the flag slides out.
        if (alwaysOnFlag) {
           toggleExpandedState();
        } else {
            if (dismissActionListener != null) {
                dismissActionListener.onActionClick();
            }
            hide();
        }
    }
}
