package com.renrivik.services;

import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.events.UnreadCountStatusChangedEvent;
import com.renrivik.events.UnreadMentionCountChangedEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts the unread messages of each chat and remembers which chats have an unread mention.
 * While mentions are being recorded (during a read state fetch), new mentions are also noted
 * apart, so that they survive the counts the server sends back.
 */
public class UnreadTracker {

    AppStateManager appStateManager;
    RenriVikNotificationManager localNotificationManger;

    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final Set<String> unreadMentions = new HashSet<>();
    private final Set<String> mentionsSinceRecording = new HashSet<>();
    private boolean recordingMentions;
    private boolean synchronizedCounts;


    public UnreadTracker(AppStateManager appStateManager, RenriVikNotificationManager localNotificationManger) {
        this.appStateManager = appStateManager;
        this.localNotificationManger = localNotificationManger;
    }

    public synchronized int getUnreadCount(String jid) {
        Integer count = unreadCounts.get(jid);
        return count == null ? 0 : count;
    }

    public void incrementUnreadCount(String jid) {
        incrementUnreadCountBy(1, jid);
    }

    public void incrementUnreadCountBy(int count, String jid) {
        synchronized (this) {
            unreadCounts.put(jid, getUnreadCount(jid) + count);
        }
        new UnreadCountChangedEvent(jid).post();
    }

    public synchronized boolean hasUnreadMentions(String jid) {
        return unreadMentions.contains(jid);
    }

    public void indicateConversationHasUnreadMention(String jid) {
        synchronized (this) {
            unreadMentions.add(jid);
            if (recordingMentions) {
                mentionsSinceRecording.add(jid);
            }
        }
        new UnreadMentionCountChangedEvent(jid).post();
    }

    public void clearUnreadMentions(String jid) {
        synchronized (this) {
            unreadMentions.remove(jid);
        }
        new UnreadMentionCountChangedEvent(jid).post();
    }

    /**
     * The chat has been read: its count and mention go, and so does its notification.
     */
    public void clear(String jid) {
        synchronized (this) {
            unreadCounts.remove(jid);
            unreadMentions.remove(jid);
        }
        localNotificationManger.clear(jid, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
        new UnreadCountChangedEvent(jid).post();
        new UnreadMentionCountChangedEvent(jid).post();
    }

    /**
     * Drops every count and mention, before the server's counts are applied.
     */
    public void clearAll() {
        Set<String> jids;
        synchronized (this) {
            jids = new HashSet<>(unreadCounts.keySet());
            jids.addAll(unreadMentions);
            unreadCounts.clear();
            unreadMentions.clear();
        }
        for (String jid : jids) {
            new UnreadCountChangedEvent(jid).post();
        }
    }

    public synchronized void startRecordingMentions() {
        recordingMentions = true;
    }

    public synchronized void stopRecordingMentions() {
        recordingMentions = false;
    }

    public synchronized void clearRecordedState() {
        mentionsSinceRecording.clear();
    }

    public synchronized boolean hasNewMentionsSinceRecording(String jid) {
        return mentionsSinceRecording.contains(jid);
    }

    public synchronized boolean hasSynchronizedCounts() {
        return synchronizedCounts;
    }

    /**
     * Whether the counts agree with the server's.
     */
    public void setSynchronizedCounts(boolean synchronizedCounts) {
        synchronized (this) {
            this.synchronizedCounts = synchronizedCounts;
        }
        new UnreadCountStatusChangedEvent(synchronizedCounts).post();
    }
}
