package com.renrivik.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.events.UnreadCountStatusChangedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * Toolbar of a chat: the chat's name as title, the room topic or the person's presence as
 * subtitle, an up button and, beside it, a badge with the unread count of the other open chats.
 * The badge is faded while the counts are not synchronized.
 */
public class ChatHostToolbar extends Toolbar {

    private static final float STALE_BADGE_ALPHA = 0.3f;
    private static final int BADGE_ANIMATION_MILLIS = 300;

    public interface ChatHostToolbarClickListener {
        void onChatHostToolbarClicked();
    }

    @Inject UnreadTracker unreadTracker;
    @Inject PresenceTracker presenceTracker;

    private ChatHost chatHost;
    private TextView badge;
    private ChatHostToolbarClickListener clickListener;

    public ChatHostToolbar(Context context) {
        super(context);
        init();
    }

    public ChatHostToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatHostToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        RenriVikApplication.getComponent(getContext()).inject(this);

        setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onChatHostToolbarClicked();
                }
            }
        });

        badge = new TextView(getContext());
        badge.setBackgroundResource(R.drawable.unread_box);
        badge.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(GONE);
        addView(badge, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Event.eventBus.register(this);
        updateBadge();
        markBadgeAsStale(!unreadTracker.hasSynchronizedCounts(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
    }

    public void setChatHost(ChatHost chatHost) {
        this.chatHost = chatHost;
        if (chatHost == null) {
            setTitle(null);
            setSubtitle(null);
            return;
        }
        setTitle(chatHost.name);
        updateSubtitle();
        updateBadge();
    }

    public void setChatHostToolbarClickListener(ChatHostToolbarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * In dual pane the chat list stays on screen, so there is no up button and no badge.
     */
    public void setupToolbarForTablet() {
        setNavigationIcon(null);
        badge.setVisibility(GONE);
        badge = null;
    }

    /**
     * Fades the unread badge while its count may be out of date, and restores it once it is not.
     */
    public void markBadgeAsStale(boolean stale, boolean animate) {
        if (badge == null) {
            return;
        }
        float alpha = stale ? STALE_BADGE_ALPHA : 1f;
        if (animate) {
            badge.animate().alpha(alpha).setDuration(BADGE_ANIMATION_MILLIS).start();
        } else {
            badge.setAlpha(alpha);
        }
    }

    public void onEventMainThread(UnreadCountChangedEvent event) {
        updateBadge();
    }

    public void onEventMainThread(UnreadCountStatusChangedEvent event) {
        markBadgeAsStale(!event.isUpToDate(), true);
        updateBadge();
    }

    public void onEventMainThread(PresenceChangedEvent event) {
        if (chatHost != null && JIDUtils.isUserJid(chatHost.jid)) {
            updateSubtitle();
        }
    }

    private void updateSubtitle() {
        if (chatHost instanceof Room) {
            setSubtitle(((Room) chatHost).topic);
        } else if (JIDUtils.isUserJid(chatHost.jid)) {
            setSubtitle(presenceTracker.getUserStatus(chatHost.id).getAvailabilityText());
        } else {
            setSubtitle(null);
        }
    }

    /**
     * Counts the unread messages of every open chat except this one; "99+" above 99.
     */
    private void updateBadge() {
        if (badge == null) {
            return;
        }
        RenriVikApplication app = (RenriVikApplication) getContext().getApplicationContext();
        int unread = 0;
        for (String jid : app.getActiveChatsCopy().keySet()) {
            if (chatHost == null || !jid.equals(chatHost.jid)) {
                unread += unreadTracker.getUnreadCount(jid);
            }
        }
        if (unread > 0) {
            badge.setText(unread > 99 ? "99+" : Integer.toString(unread));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }
}
