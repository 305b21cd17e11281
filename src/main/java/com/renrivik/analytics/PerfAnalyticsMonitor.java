/*
 * Times app launch, connection and chat readiness with nanosecond clock readings, and posts the
 * results as analytics performance and connection events. The constructor registers the monitor on
 * the event bus, so connection-lost, fully-connected, disconnected and connection-established
 * events drive the connection timestamps. Launch timing expects applicationLaunch, then
 * applicationInjectionComplete, then firstActivityLaunch. The coldLaunch flag is consumed by the
 * first chat list load or chat join. Each chat's progress is kept per bare JID, and a chat that is
 * both send-enabled and history-loaded posts one completion event. Presence counts are batched and
 * flushed in 30-second intervals.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.TimeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PerfAnalyticsMonitor {

    /**
     * Used only to turn nanosecond durations into milliseconds for log output.
     */
    private static final long NANOS_IN_MILLIS = 1000 * 1000;

    /**
     * Window within which the Application start time still counts as part of the launch (see
     * firstActivityLaunch).
     */
    private static final long THIRTY_SECS_IN_NANO = TimeUnit.NANOSECONDS.convert(30, TimeUnit.SECONDS);
    /**
     * Presence flush period in nanoseconds; it is also the divisor that gives the number of whole
     * intervals since session start.
     */
    private static final long PRESENCE_INTERVAL_TIME = TimeUnit.NANOSECONDS.convert(30, TimeUnit.SECONDS);
    /**
     * The same period in milliseconds, multiplied by the interval count so events report elapsed
     * time in ms.
     */
    private static final long PRESENCE_INTERVAL_TIME_IN_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
    private static final String TAG = PerfAnalyticsMonitor.class.getSimpleName();
    /**
     * Nanosecond timestamp that firstActivityLaunch re-bases, and that every launch-relative
     * duration is measured from.
     */
    private long appStartTime;
    private String activityName;
    /**
     * Stays true until a chat list load or a chat join consumes it, or until firstActivityLaunch
     * finds autologin off.
     */
    private boolean coldLaunch = true;
    /**
     * Keyed by bare JID. Entries are created by chatJoined or historyLoaded and are replaced, not
     * removed, so they last as long as the monitor.
     */
    private Map<String, JidInfo> roomJoinStartTime = Collections.synchronizedMap(new HashMap<String, JidInfo>());
    /**
     * A duration, not a timestamp: the nanoseconds between applicationLaunch and
     * applicationInjectionComplete.
     */
    private long applicationCreationTime;
    private AtomicInteger roomPresenceCount = new AtomicInteger(0);
    private AtomicInteger userPresenceCount = new AtomicInteger(0);
    /**
     * Whole 30-second intervals since session start, as of the last flush; it restarts at 1 on
     * each XMPP connect.
     */
    private AtomicLong presenceIntervalCount = new AtomicLong(1);
    private long timeConnectionEstablished = 0L;
    /**
     * Zero means no disconnect is pending, which makes the next full connect report CONNECTED
     * instead of RECONNECTED.
     */
    private long timeOfDisconnection = 0L;

    /**
     * Time of the last time we flushed presence information.
     */
    private long lastFlushTime;
    /**
     * The time we connected at the start of the current session.
     * This is used so that we can monitor the rate relative to the users session.
     */
    private long sessionStartTime;

    /**
     * Protected and non-final, so a subclass or same-package code can swap in a different time
     * source.
     */
    protected TimeProvider clock = new TimeProvider();

    private final RenriVikPrefs prefs;

    public PerfAnalyticsMonitor(RenriVikPrefs prefs) {
        this.prefs = prefs;
        // Registering here is what lets the onEvent handlers below receive connection events.
        Event.eventBus.register(this);
    }

    public void onEvent(XMPPConnectionLostEvent event) {
        disconnected();
    }

    public void onEvent(FullyConnectedEvent event) {
        appFullyConnected();
    }

    public void onEvent(DisconnectedEvent event) {
        // Manual disconnects are not reported as DISCONNECTED analytics.
        if (!DisconnectedEvent.DisconnectType.MANUAL.equals(event.getType())) {
            (new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.DISCONNECTED)).post();
        }
        // For disconnect types that do not reconnect, the pending disconnect time is cleared so
        // the next connect is timed as a fresh connect.
        if (!event.getType().usesReconnect()) {
            signedOut();
        }
    }

    public void onEvent(XMPPConnectionEstablishedEvent event) {
        connectedToXmpp();
    }

    public long getTimeOfDisconnection() {
        return timeOfDisconnection;
    }

    public long getTimeOfConnection() {
        return timeConnectionEstablished;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public void applicationLaunch() {
        appStartTime = clock.getCurrentTimeNanos();
    }

    public void applicationInjectionComplete() {
        applicationCreationTime = clock.getCurrentTimeNanos() - appStartTime;
    }

    public void firstActivityLaunch(String activityName) {
        this.activityName = activityName;
        // With autologin off the user goes through login first, so launch-to-chat timings would
        // not be meaningful.
        if (!prefs.autoLogin().get()) {
            Sawyer.d(TAG, "Autologin was false, not a cold start (since user needs to login)");
            // if it is currently set to login screen, this isn't a cold start
            coldLaunch = false;
        }
        long now = clock.getCurrentTimeNanos();
        // Example: launch at 0 s, injection done at 0.4 s, first activity at 2 s, so appStartTime
        // becomes 1.6 s and later launch timings leave out the 1.6 s gap after injection.
        if ((now - appStartTime) <= THIRTY_SECS_IN_NANO) {
            appStartTime = (now - applicationCreationTime);
            Sawyer.d(TAG, "Took %d ms to create Application, setting new Launch time to %d", applicationCreationTime / NANOS_IN_MILLIS, appStartTime);
        } else {
            Sawyer.d(TAG, "App was created more than 30 seconds ago, don't use launch time");
            appStartTime = now;
        }
    }

    public void disconnected() {
        timeOfDisconnection = clock.getCurrentTimeNanos();
    }

    public void appFullyConnected() {
        // Measured from the last connectedToXmpp call, so it is the gap between the socket
        // connecting and the app being ready.
        long connectReadyTime = clock.getCurrentTimeNanos() - timeConnectionEstablished;
        (new RenriVikAnalyticsPerformanceEvent(
                RenriVikAnalyticsEventType.PERF_CONNECT_READY,
                connectReadyTime,
                0
        )).post();

        // A recorded disconnect marks this connect as a reconnect, timed from the disconnect.
        // Otherwise it is timed from app start and posted as both CONNECTED and PERF_READY_LOAD.
        if (timeOfDisconnection > 0) {
            long reconnectReadyTime = clock.getCurrentTimeNanos() - timeOfDisconnection;
            // This means that the cause of this connect was a disconnection
            new RenriVikAnalyticsConnectionEvent(
                    RenriVikAnalyticsEventType.RECONNECTED,
                    0,
                    reconnectReadyTime
            ).post();
        } else {
            long appReadyTime = clock.getCurrentTimeNanos() - appStartTime;
            new RenriVikAnalyticsConnectionEvent(
                    RenriVikAnalyticsEventType.CONNECTED,
                    appReadyTime,
                    0
            ).post();
            (new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_READY_LOAD,
                    appReadyTime,
                    0
            )).post();
        }
        // Cleared so that a later full connect with no disconnect in between is reported as a
        // fresh connect.
        timeOfDisconnection = 0;
    }

    public void chatListLoaded(int chatCount) {
        // Only the first chat list loaded on a cold launch is reported, and doing so consumes the
        // flag.
        if (coldLaunch) {
            long now = clock.getCurrentTimeNanos();
            long time_since_launch = now - appStartTime;
            Sawyer.d(TAG, "chatListLoaded Time since launch:  %d size: %d", time_since_launch / NANOS_IN_MILLIS, chatCount);
            coldLaunch = false;
            (new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_USER_LAUNCH_CHAT_LIST,
                    time_since_launch,
                    chatCount,
                    populateExtras(null) //No chat is associated with this event
            )).post();
        }
    }

    public void chatJoined(String jid) {
        long now = clock.getCurrentTimeNanos();
        // Any join consumes the cold-launch flag. A rejoin keeps any
        // already-loaded history so completion can still fire.
        if (roomJoinStartTime.get(JIDUtils.bare(jid)) == null) {
            roomJoinStartTime.put(JIDUtils.bare(jid), new JidInfo(coldLaunch, now, false));
            coldLaunch = false;
        } else {
            boolean hist = roomJoinStartTime.get(JIDUtils.bare(jid)).historyLoaded;
            roomJoinStartTime.put(JIDUtils.bare(jid), new JidInfo(coldLaunch, now, hist));
            coldLaunch = false;
        }
    }

    public void chatSendEnabled(String jid, int id) {
        String bareJid = JIDUtils.bare(jid);
        boolean isRoom = JIDUtils.isRoomJid(bareJid);
        JidInfo info = roomJoinStartTime.get(bareJid);
        // Only the first send-enable after a join is reported; a repeat falls through to the log
        // below.
        if (info != null && !info.sendEnabled) {
            if (isRoom) {
                // The prefixed id goes into the event extras as "chat", with "r" marking a room
                // and "p" any other JID.
                info.setId(("r" + id));
            } else {
                info.setId(("p" + id));
            }
            info.setSendEnabled(true);
            long now = clock.getCurrentTimeNanos();
            // A chat joined during a cold launch is timed from app start; any other chat is timed
            // from its join time.
            if (info.wasLaunch) {
                long time_since_launch = now - appStartTime;
                Sawyer.d(TAG, "chatSendEnabled Time since launch: %d", time_since_launch / NANOS_IN_MILLIS);
                (new RenriVikAnalyticsPerformanceEvent(
                        RenriVikAnalyticsEventType.PERF_USER_LAUNCH_TO_CHAT_SENDABLE,
                        time_since_launch,
                        isRoom ? 0 : 1,
                        populateExtras(info)
                )).post();
            } else {
                long time_since_joined = now - roomJoinStartTime.get(bareJid).startTime;
                Sawyer.d(TAG, "chatSendEnabled: Time since room join: %d", time_since_joined / NANOS_IN_MILLIS);
                (new RenriVikAnalyticsPerformanceEvent(
                        RenriVikAnalyticsEventType.PERF_USER_CHAT_SENDABLE,
                        time_since_joined,
                        isRoom ? 0 : 1,
                        populateExtras(info)
                )).post();
            }
            // Completes the chat now if its history had already loaded.
            checkCompleteChat(bareJid);
        } else {
            Sawyer.d(TAG, "chatSendEnabled: Did not have a start time for %s or was already logged", bareJid);
        }
    }

    public void historyLoaded(String jid) {
        String bareJid = JIDUtils.bare(jid);
        JidInfo info = roomJoinStartTime.get(bareJid);
        if (info == null) {
            // history loaded before the chat was joined
            roomJoinStartTime.put(JIDUtils.bare(bareJid), new JidInfo(false, clock.getCurrentTimeNanos(), true));
            return;
        }

        if (!info.historyLoaded) {
            info.setHistoryLoaded(true);
            checkCompleteChat(bareJid);
        }
    }

    private void checkCompleteChat(String jid) {
        String bareJid = JIDUtils.bare(jid);
        JidInfo info = roomJoinStartTime.get(bareJid);
        // sentComplete ensures completion is posted at most once per JidInfo; a rejoin creates a
        // new one and can post again.
        if (info != null && info.isComplete() && !info.sentComplete) {
            chatFullyEnabled(bareJid, info);
            info.sentComplete = true;
        }
    }

    private void chatFullyEnabled(String jid, JidInfo info) {
        boolean isRoom = JIDUtils.isRoomJid(jid);
        long now = clock.getCurrentTimeNanos();
        // Picks the event the same way as chatSendEnabled: launch-relative for a cold-launch chat,
        // join-relative for any other.
        if (info.wasLaunch) {
            long time_since_launch = now - appStartTime;
            Sawyer.d(TAG, "chatFullyEnabled Time since launch: %d", time_since_launch / NANOS_IN_MILLIS);
            (new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_USER_LAUNCH_TO_CHAT_COMPLETE,
                    time_since_launch,
                    isRoom ? 0 : 1,
                    populateExtras(info)
            )).post();
        } else {
            long time_since_joined = now - roomJoinStartTime.get(jid).startTime;
            Sawyer.d(TAG, "chatFullyEnabled: Time since room join: %d", time_since_joined / NANOS_IN_MILLIS);
            (new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_USER_CHAT_COMPLETE,
                    time_since_joined,
                    isRoom ? 0 : 1,
                    populateExtras(info)
            )).post();
        }
    }

    /**
     * A null info leaves out the "chat" key, which is how the chat-list event carries no chat.
     */
    private Map<String, Object> populateExtras(JidInfo info) {
        Map<String, Object> extras = new HashMap<>();
        if (info != null) {
            extras.put("chat", info.id);
        }
        // only set once the first activity has launched
        if (activityName != null) {
            extras.put("launchingActivity", activityName);
        }
        return extras;
    }

    public void connectedToXmpp() {
        // Each connect starts a new presence session: the counters go back to zero and the
        // interval count back to 1.
        roomPresenceCount.getAndSet(0);
        userPresenceCount.getAndSet(0);
        presenceIntervalCount.getAndSet(1);
        long now = clock.getCurrentTimeNanos();
        lastFlushTime = now;
        sessionStartTime = now;
        // All three timestamps share one reading, so presence intervals and connect-ready time
        // start from the same instant.
        timeConnectionEstablished = now;
    }

    public void userPresenceRecieved() {
        // Flushing before incrementing puts the presence that triggers a flush into the new
        // interval.
        checkFlush();
        userPresenceCount.incrementAndGet();
    }

    public void roomPresenceRecieved() {
        checkFlush();
        roomPresenceCount.incrementAndGet();
    }

    public void setColdStart(boolean coldLaunch) {
        this.coldLaunch = coldLaunch;
    }

    private void checkFlush() {
        long now = clock.getCurrentTimeNanos();
        // Strictly more than 30 s. lastFlushTime becomes the actual flush time rather than an
        // interval boundary, so flush points drift.
        if ((now - lastFlushTime) > PRESENCE_INTERVAL_TIME) {
            flushCounts(now, lastFlushTime);
            lastFlushTime = now;
        }
    }

    private void flushCounts(long now, long lastFlushTime) {
        int oldRoomPresences = roomPresenceCount.getAndSet(0);
        int oldUserPresences = userPresenceCount.getAndSet(0);

        // Example: a flush 95 s after connect stores 3, but the event reports the previous value,
        // so a first flush reports 1 × 30000 ms.
        long presences = (now - sessionStartTime) / PRESENCE_INTERVAL_TIME;
        long oldPresences = presenceIntervalCount.getAndSet(presences);

        Sawyer.d(TAG, "Had global presences %d and room presences %d time since connect (using intervals) %d",
                oldUserPresences, oldRoomPresences, 30 * oldPresences);
        // An interval with no presences posts nothing.
        if (oldUserPresences > 0) {
            new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_GLOBAL_PRESENCE_PER_INTERVAL,
                    oldUserPresences,
                    oldPresences * PRESENCE_INTERVAL_TIME_IN_MS,
                    false,
                    null
            ).post();
        }
        if (oldRoomPresences > 0) {
            new RenriVikAnalyticsPerformanceEvent(
                    RenriVikAnalyticsEventType.PERF_ROOM_PRESENCE_PER_INTERVAL,
                    oldRoomPresences,
                    oldPresences * PRESENCE_INTERVAL_TIME_IN_MS,
                    false,
                    null
            ).post();
        }
    }

    public void signedOut() {
        timeOfDisconnection = 0;
    }

    /**
     * Per-chat progress: wasLaunch and startTime are fixed when the entry is created, and
     * sentComplete is set directly by the outer class.
     */
    private static class JidInfo {

        private final boolean wasLaunch;
        private final long startTime;
        private boolean sendEnabled;
        private boolean historyLoaded;
        private String id;
        private boolean sentComplete;

        public JidInfo(boolean wasLaunch, long start, boolean histLoad) {
            this.wasLaunch = wasLaunch;
            this.startTime = start;
            this.historyLoaded = histLoad;
        }

        public void setHistoryLoaded(boolean loaded) {
            this.historyLoaded = loaded;
        }

        public void setSendEnabled(boolean enabled) {
            this.sendEnabled = enabled;
        }

        /**
         * A chat counts as complete only when both its history has loaded and sending is enabled,
         * in either order.
         */
        public boolean isComplete() {
            return historyLoaded && sendEnabled;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
