/*
 * Analytics event for opening a chat, storing the unread count with a type that the factory method
 * derives from the chat's jid.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.util.JIDUtils;

public class RenriVikAnalyticsOpenChatEvent extends RenriVikAnalyticsEvent {

    public final int unreadCount;

    public RenriVikAnalyticsOpenChatEvent(RenriVikAnalyticsEventType eventType, int unreadCount) {
        super(eventType);
        this.unreadCount = unreadCount;
    }

    /**
     * Picks LOBBY_OPEN_ROOM when JIDUtils.isRoomJid accepts the jid and LOBBY_OPEN_OTO otherwise;
     * the jid itself is not stored.
     */
    public static RenriVikAnalyticsOpenChatEvent newEventForOpenChat(String jid, int unreadCount) {
        RenriVikAnalyticsEventType type = JIDUtils.isRoomJid(jid) ? RenriVikAnalyticsEventType.LOBBY_OPEN_ROOM : RenriVikAnalyticsEventType.LOBBY_OPEN_OTO;
        return new RenriVikAnalyticsOpenChatEvent(
            type,
            unreadCount
        );
    }
}
