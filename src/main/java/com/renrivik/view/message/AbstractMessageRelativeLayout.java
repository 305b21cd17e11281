/*
 * A message row's base layout that is filled with the shared session manager by dependency
 * injection, remembers the signed-in user, and paints a background that depends on whether the
 * shown message came from that user. Each constructor runs the same setup: injection, full-width
 * and wrap-content layout params, vertical padding from a dimension resource, and no child
 * clipping. Subclasses hand messages in through setMessage, which stores the message, rebuilds the
 * pressed and default background, and on API 21 and above adds a state list animator and an
 * outline. Subclasses supply setPreviousMessage.
 */
package com.renrivik.view.message;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractMessageRelativeLayout extends RelativeLayout implements MessageView {
    /**
     * The message last passed to setMessage, returned by getMessage; null until setMessage runs.
     */
    private RenriVikMessage message;
    /**
     * The session's user at the time of construction; it stays null when there is no current
     * session and is not refreshed afterwards.
     */
    private RenriVikUser currentUser;
    /**
     * Set by the members injector during initialize; package-private so the injector can assign it
     * directly.
     */
    SessionManager sessionManager;
    
    public AbstractMessageRelativeLayout(Context context) {
        super(context);
        initialize();
    }

    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractMessageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Injection has to run before the next line, because sessionManager is null until the
        // injector fills it.
        RenriVikApplication.getComponent(getContext()).inject(this);
        final RenriVikSession session = sessionManager.getCurrentSession();
        // The width matches the parent and the height wraps the content, so each row is as tall as
        // its message.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        if (session != null) {
            this.currentUser = session.user;
        }

        // Only top and bottom padding come from the resource; the left and right padding already
        // on the view are passed back unchanged.
        setPadding(getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.default_message_vertical_padding), 
                getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.default_message_vertical_padding));
        
        // Turning off clipping for children and for padding lets children and effects draw outside
        // this view's bounds and into the padding area.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * The background is rebuilt for each new message because its colours depend on the sender. The
     * animator and outline apply only on API 21 and above.
     */
    @Override
    public void setMessage(RenriVikMessage message) {
        this.message = message;
        setBackgroundForRenriVikMessage(message);

        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator animator = AnimatorInflater.loadStateListAnimator(getContext(), R.anim.signed_out_button_animator);
            setStateListAnimator(animator);
            // A bounds outline gives the view a rectangular outline that matches its size.
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
    }

    /**
     * Each subclass decides what to do with the message that comes before this one.
     */
    @Override
    public abstract void setPreviousMessage(RenriVikMessage message);
    
    public void setBackgroundForRenriVikMessage(final RenriVikMessage message) {
        setBackground(getBackground(message));
    }

    @Override
    public RenriVikMessage getMessage() {
        return message;
    }

    /**
     * Builds a two-state drawable, one colour while pressed and one otherwise, and passes it to
     * DrawableUtils to be wrapped in a ripple. Messages from the current user get a fixed light
     * colour and a pressed colour that is 95% as bright. Other messages get a pressed colour of
     * white.
     */
    private Drawable getBackground(RenriVikMessage renrivikMessage) {
        final StateListDrawable listDrawables = new StateListDrawable();
        final String color = renrivikMessage.color;
        final int defaultColor;
        final int pressedColor;

        if (JIDUtils.isMessageFromCurrentUser(renrivikMessage, currentUser)) {
            defaultColor = Color.argb(255, 235, 242, 249);
            pressedColor = darker(defaultColor, 0.95f);
        } else {
            if (color == null || StringUtils.isNotEmpty(color)) {
                defaultColor =  Color.TRANSPARENT;
            } else {
                defaultColor = Color.BLACK;
            }

            pressedColor = Color.WHITE;
        }

        final ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);
        final ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        // The pressed state has to be added before the empty state set. StateListDrawable picks
        // the first entry that matches, and an empty set matches every state, so in the other
        // order the pressed colour would never show.
        listDrawables.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        listDrawables.addState(new int[] {}, defaultDrawable);
        return DrawableUtils.createRippleWithDrawable(getContext(), listDrawables, true);
    }

    /**
     * Scales each RGB channel by fraction and truncates, leaving alpha as it is. Example:
     * argb(255, 235, 242, 249) with 0.95 gives 223.25, 229.9 and 236.55, so the result is
     * argb(255, 223, 229, 236).
     */
    private static int darker(int color, float fraction) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) (red * fraction);
        green = (int) (green * fraction);
        blue = (int) (blue * fraction);

        red = Math.max(red, 0);
        green = Math.max(green, 0);
        blue = Math.max(blue, 0);

        return Color.argb(alpha, red, green, blue);
    }
}
