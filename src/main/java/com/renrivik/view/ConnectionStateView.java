/*
 * Shows a snackbar-style bar that reports connection state from event-bus events, subscribing with
 * sticky delivery while attached to a window. A connecting event shows the connecting text without
 * an action; a progress event shows a failure message with a reconnect button; a full connection
 * or an immediate reconnect request hides the bar. Showing and hiding slide the bar by
 * snackbarHeight on translationY, optionally alongside an extra animator from a
 * SnackBarAnimationProvider. Only one AnimatorSet runs at a time, and isHiding tracks a hide in
 * progress so a progress event can bring the bar back.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.JIDNotLoadedEvent;
import com.renrivik.events.XMPPConnectingEvent;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStateView extends RelativeLayout {
    //region Private instance variables

    private static final int SHOW_DURATION = 3000;

    private static final String TAG = "ConnectionStateView";

    /**
     * One interpolator instance is shared by every show and hide animation.
     */
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Current running animation (either show or hide). If a new animation is called,
     * any active animation is first cancelled.
     */
    private AnimatorSet activeAnimator;

    /**
     * Filled by ButterKnife in initialize, like the other bound fields.
     */
    @BindInt(R.integer.snackbar_animation_time)
    int animationDuration;

    private Typeface mediumTypeface;

    private Typeface boldTypeface;

    /**
     * True from the start of a hide until its end runnable runs; cleared by the show paths.
     */
    private boolean isHiding;

    /**
     * Text the next connecting event displays; reset to the connecting string on attach, on full
     * connection and on progress, and replaced by a JIDNotLoadedEvent's message.
     */
    private String connectionText;

    /**
     * Optional; given snackbarHeight as the travel distance, it may return extra animators to play
     * with the slide.
     */
    private SnackBarAnimationProvider animationListener;

    /**
     * Used to drop any pending hideViewRunnable before each state change.
     */
    private Handler handler = new Handler();

    @BindView(R.id.message)
    TextView messageText;

    @BindView(R.id.action_button)
    Button labelButton;

    @BindDimen(R.dimen.snackbar_height)
    int snackbarHeight;

    /**
     * Default action, installed in initialize.
     */
    View.OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideConnectionStateView();
        }
    };

    /**
     * Installed by progress events; posts the reconnect request and starts hiding.
     */
    View.OnClickListener reconnectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new ImmediateReconnectRequestedEvent().post();
            hideConnectionStateView();
        }
    };

    Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideConnectionStateView();
        }
    };

    //endregion

    public ConnectionStateView(Context context) {
        super(context);
        initialize(null);
    }

    public ConnectionStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ConnectionStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    public void setAnimationListener(SnackBarAnimationProvider animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resets the connecting text on every attach.
        connectionText = getContext().getString(R.string.connection_state_connecting);

        // Sticky registration lets sticky events posted earlier reach the handlers below as soon
        // as the view attaches.
        Event.eventBus.registerSticky(this);
    }

    private void boldActionLabel(Button label) {
        // API 21 and up get the medium family; older devices fall back to a bold regular face.
        if (Build.VERSION.SDK_INT >= 21) {
            label.setTypeface(mediumTypeface);
        } else {
            label.setTypeface(boldTypeface);
        }
    }

    /**
     * NOT PUBLIC: This method initializes the layout and binds it to the view.
     */
    void initialize(AttributeSet attrs) {
        // Then we inflate the basic container.
        LayoutInflater.from(getContext()).inflate(R.layout.connection_state_layout, this, true);
        // Binding must follow inflation so the bound views exist.
        ButterKnife.bind(this);

        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        boldTypeface = Typeface.create("sans-serif-regular", Typeface.BOLD);

        setBackgroundColor(getResources().getColor(R.color.connection_state_background_color));

        // Init the elevation
        float elevation = 0f;
        if (attrs != null) {
            // Only index 0 of the styleable is read, defaulting to 0; the TypedArray is recycled
            // even if reading fails.
            TypedArray ta = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.com_renrivik_view_ConnectionStateView, 0, 0);
            try {
                elevation = ta.getDimension(0, 0);
            } finally {
                ta.recycle();
            }
        }
        ViewCompat.setElevation(this, elevation);
        // The bar starts hidden and appears only through showConnectionStateView.
        setVisibility(GONE);
        labelButton.setOnClickListener(dismissListener);
        boldActionLabel(labelButton);
    }

    public void setActionColor(int color) {
        labelButton.setTextColor(color);
    }

    public void setActionListener(OnClickListener listener) {
        // Any listener set here is replaced by reconnectListener on the next progress event.
        if (labelButton != null) {
            labelButton.setOnClickListener(listener);
        }
    }

    //region Animations

    private void showConnectionStateView() {

        if (activeAnimator != null) {
            // Cancelling a running hide sets its cancelled flag, so its end handler won't make the
            // bar GONE under the new show.
            activeAnimator.cancel();
        }

        activeAnimator = new AnimatorSet();
        activeAnimator.setDuration(animationDuration);
        activeAnimator.setInterpolator(interpolator);

        List<Animator> animators = new ArrayList<Animator>();
        // Use field animations as layout's are not animatable but fields are.
        animators.add(ObjectAnimator.ofFloat(this, "translationY", snackbarHeight, 0));
        if (animationListener != null) {
            // The extra animator plays alongside the slide; a null return is ignored.
            Animator extraAnimator = animationListener.getAnimatorForShow(snackbarHeight);
            if (extraAnimator != null) {
                animators.add(extraAnimator);
            }
        }

        // The bar must be visible before the slide-in starts, or the animation would be unseen.
        setVisibility(VISIBLE);
        activeAnimator.playTogether(animators);
        activeAnimator.start();
    }

    private void hideConnectionStateView() {
        if (activeAnimator != null) {
            activeAnimator.cancel();
        }

        activeAnimator = new AnimatorSet();
        activeAnimator.setDuration(animationDuration);
        activeAnimator.setInterpolator(interpolator);

        List<Animator> animators = new ArrayList<Animator>();
        // Use field animations as layout's are not animatable but fields are.
        animators.add(ObjectAnimator.ofFloat(this, "translationY", 0, snackbarHeight));
        if (animationListener != null) {
            Animator extraAnimator = animationListener.getAnimatorForHide(snackbarHeight);
            if (extraAnimator != null) {
                animators.add(extraAnimator);
            }
        }

        activeAnimator.playTogether(animators);
        activeAnimator.addListener(new AnimatorListenerAdapter() {
            // Each hide gets its own flag, so only this animation's cancellation is tracked.
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // AnimatorSet.cancel also fires onAnimationEnd, so the flag keeps a cancelled hide
                // from hiding the bar. Posting defers the change to the next pass of the main
                // loop.
                if (!cancelled)
                    ConnectionStateView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            isHiding = false;
                            setVisibility(GONE);
                        }
                    });
            }
        });
        // Set before starting so events arriving mid-slide see the hide as in progress.
        isHiding = true;
        activeAnimator.start();
    }

    //endregion

    //region Event Bus

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pairs with the sticky registration in onAttachedToWindow.
        Event.eventBus.unregister(this);
    }

    /**
     * This method is called when the app starts connecting.
     */
    public void onEventMainThread(XMPPConnectingEvent xmppConnectingEvent) {
        handler.removeCallbacks(hideViewRunnable);
        messageText.setText(connectionText);
        // INVISIBLE hides the button but keeps its layout space.
        labelButton.setVisibility(View.INVISIBLE);
        showConnectionStateView();
        // Cleared after show, which has already cancelled any running hide.
        isHiding = false;

    }

    /**
     * Called when the app finishes connection successfully.
     */
    public void onEventMainThread(FullyConnectedEvent fullyConnectedEvent) {
        handler.removeCallbacks(hideViewRunnable);
        // Restores the default text so a later connecting event doesn't show an older message.
        connectionText = getContext().getString(R.string.connection_state_connecting);
        hideConnectionStateView();
    }

    public void onEventMainThread(ConnectProgressEvent event) {
        handler.removeCallbacks(hideViewRunnable);
        labelButton.setVisibility(View.VISIBLE);
        // The reconnect action stays installed until another listener replaces it.
        labelButton.setOnClickListener(reconnectListener);

        if (event.isManualReconnectRequired()) {
            messageText.setText(getResources().getString(R.string.unable_to_reconnect));
        } else {
            // The seconds remaining are formatted into the string resource.
            messageText.setText(getResources().getString(R.string.unable_to_reconnect_trying_again,
                                                         event.getSecondsLeftToReconnect()));
        }
        connectionText = getContext().getString(R.string.connection_state_connecting);

        // When the bar is already visible and not hiding, only the text changes and the slide-in
        // doesn't replay; a bar mid-hide is brought back.
        if ((getVisibility() != View.VISIBLE) || isHiding) {
            showConnectionStateView();
            isHiding = false;
        }
    }

    /**
     * Consumes the sticky event and shows its message as the connection text.
     */
    public void onEventMainThread(JIDNotLoadedEvent jidNotLoadedEvent) {
        // Removing the sticky event keeps it from being delivered again on the next attach.
        Event.eventBus.removeStickyEvent(jidNotLoadedEvent);
        connectionText = jidNotLoadedEvent.getMessage();
        // Only the text changes; the bar's visibility stays as it was.
        messageText.setText(connectionText);
    }

    public void onEventMainThread(ImmediateReconnectRequestedEvent event) {
        // A cancelled hide that was already running is replaced by this new one.
        hideConnectionStateView();
    }

    //endregion
}
