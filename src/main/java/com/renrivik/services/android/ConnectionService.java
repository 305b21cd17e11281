/*
 * Keeps one XMPP connection to the chat server alive as a started Android service, driven by start
 * intents and by events it receives on the shared event bus. doStartConnection refreshes OAuth
 * tokens when needed, builds a fresh connection through initializeConnection, connects and logs
 * in, and falls back from BOSH to a direct socket when the server rejects BOSH. A fixed-rate
 * PingTask checks liveness, and lost connections feed a ReconnectTask that counts down each delay
 * in one-second steps on a single-thread executor. Shared state (conn, connectionListener,
 * reconnectTask, the stopped and manual-disconnect flags) is read by the executor, event-bus and
 * worker threads. disconnect tears everything down and ends with stopSelf.
 */
package com.renrivik.services.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.DeviceRegistrar;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikConnection.ConnectionFlavor;
import com.renrivik.R;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.events.AppVisibilityChangeEvent;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.ConnectStartedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.DisconnectedEvent.DisconnectType;
import com.renrivik.events.Event;
import com.renrivik.events.ForceDisconnectEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.FatPingPacket;
import com.renrivik.extensions.PingPacket;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.RenriVikClient.TokenExpiredException;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikAuthenticationResult;
import com.renrivik.xmpp.RenriVikXmppService;
import com.renrivik.xmpp.HipstorRosterStorage;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.AuthenticationException;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.HipChatAuthentication;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConnectionService extends Service {

    /**
     * Boolean intent extra; when true, onStartCommand sets the isReconnection pref so the start
     * goes through the delayed reconnect path instead of a plain first connection.
     */
    public static final String AUTO_RECONNECT_EXTRA = "autoReconnect";

    /**
     * Shared id for the "disconnected" notification and its PendingIntent request code, so later
     * notifications replace it and a successful connection or a logout can cancel it.
     */
    protected static final int DISCONNECTED_NOTIF_ID = 0x56;
    /**
     * Upper bound in seconds for the reconnect backoff; the ReconnectTask constructor also clamps
     * any larger initial delay to this value.
     */
    public static final int MAX_RECONNECT_DELAY_SECONDS = 180;
    /**
     * Milliseconds, used both as the initial delay and the period of the fixed-rate ping, so the
     * first ping runs 90 seconds after scheduling.
     */
    private static final int PING_PERIOD = 90000;
    /**
     * Seconds StopSelfTask waits before calling stopSelf, giving a new start command time to call
     * cheatDeath.
     */
    private static final int STOP_SELF_DELAY = 5;
    private static final int MIN_RECONNECT_DELAY_SECONDS = 10;
    /**
     * Once attempts exceeds this, ReconnectTask stops retrying on its own unless the stayConnected
     * pref is set.
     */
    private static final int MAX_RECONNECTION_ATTEMPTS = 10;
    private static final String TAG = "ConnectionService";

    /**
     * Static monitor, so it is shared by every instance of the service; reconnectAfterDelay uses
     * it to make the null check and creation of reconnectTask atomic.
     */
    private static final Object LOCK = new Object();

    public static Intent createIntent(Context context) {
        return new Intent(context, ConnectionService.class);
    }

    @Inject RenriVikXmppService api;
    @Inject NotificationManager notificationManager;
    @Inject AppStateManager appState;
    @Inject public RenriVikPrefs prefs;
    @Inject HttpApi httpApi;
    @Inject RenriVikApplication app;
    @Inject Hipstor cache;
    RenriVikConnection conn;
    @Inject FeatureManager features;
    @Inject AuthenticationManager authManager;
    @Inject public RenriVikAnalytics analytics;
    Subscription inactivityTimerSubscription;
    @Inject ThreadHelper threadHelper;
    @Inject public DeviceRegistrar deviceRegistrar;

    private RenriVikConnectionListener connectionListener;
    private ReconnectTask reconnectTask;
    private boolean authenticated;

    private boolean stopped = false;
    private boolean waitingForManualDisconnect = false;

    Scheduler timerScheduler = Schedulers.computation();
    /**
     * Two threads run PingTask and the delayed StopSelfTask; onDestroy shuts it down with
     * shutdownNow.
     */
    ScheduledThreadPoolExecutor timedExecutor = new ScheduledThreadPoolExecutor(2);
    /**
     * Single thread, so ReconnectTask runs never overlap each other.
     */
    ScheduledThreadPoolExecutor reconnectExecutor = new ScheduledThreadPoolExecutor(1);
    private final StopSelfTask impendingDeath = new StopSelfTask();
    private final PingTask pingTask = new PingTask();

    /**
     * Futures of the periodic tasks. onStartCommand expects exactly one entry, the ping, and
     * rebuilds the list when the count differs.
     */
    private List<ScheduledFuture> scheduledFutures = new ArrayList<ScheduledFuture>();

    /**
     * Time of the last inbound packet, set by the packet listener added after login; PingTask
     * treats any packet newer than its own ping as proof the link is alive.
     */
    long lastPacketReceived;
    private long lastPingPacketSent;

    @Override
    public void onCreate() {
        super.onCreate();
        RenriVikApplication.getComponent(this).inject(this);
        // Registering on the bus is what routes the onEvent and onEventBackgroundThread methods
        // below to this service.
        Event.eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sawyer.w(TAG, "ConnectionService is being destroyed");
        // Setting stopped makes readyToConnect false and makes PingTask and disconnect return
        // early on threads still running after this point.
        stopped = true;
        analytics.destroy();
        Event.eventBus.unregister(this);
        timedExecutor.shutdownNow();
        reconnectExecutor.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Sawyer.d(TAG, "Received start intent with flags %d and Intent %s", flags, intent);
        // A null intent or the redelivery flag means the system restarted the service rather than
        // the app starting it; without the stayConnected pref the periodic work is cancelled and
        // START_NOT_STICKY keeps the system from restarting it again.
        if (((flags & Service.START_FLAG_REDELIVERY) != 0 || intent == null)
                && !prefs.stayConnected().get()) {
            Sawyer.w(TAG,
                    "Service was restarted, but the user doesn't want to stay connected. Cancelling %s futures",
                    scheduledFutures.size());
            for (ScheduledFuture scheduledFuture : scheduledFutures) {
                scheduledFuture.cancel(false);
            }
            scheduledFutures.clear();
            return Service.START_NOT_STICKY;
        }

        // Exactly one future means the ping is already scheduled from an earlier start. Zero
        // (first start) or any other count cancels what is there and schedules a single new ping,
        // so repeated starts never stack several pings.
        if (scheduledFutures.size() != 1) {
            for (ScheduledFuture scheduledFuture : scheduledFutures) {
                Sawyer.d(TAG, "Had futures that were not 1!");
                scheduledFuture.cancel(false);
            }
            scheduledFutures.clear();
            scheduleTimeExecutorTasks();

        } else {
            Sawyer.d(TAG, "Did not schedule new tasks had %s futures", scheduledFutures.size());

        }

        // Skipped while connected, after a manual logout, or after onDestroy. cheatDeath cancels a
        // pending five-second stop that a lost connection may have scheduled.
        if (readyToConnect()) {
            impendingDeath.cheatDeath();
            if (intent != null && intent.getBooleanExtra(AUTO_RECONNECT_EXTRA, false)) {
                prefs.isReconnection().set(true);
            }
            // Once set by the extra, the isReconnection pref chooses the reconnect path; this
            // method never clears it.
            if (prefs.isReconnection().get()) {
                reconnect();
            } else {
                startConnection(false);
            }
        }

        analytics.start();
        // START_STICKY asks the system to restart the service after it is killed; that restart
        // arrives with a null intent and is handled by the check at the top.
        return Service.START_STICKY;
    }

    /**
     * Replaces any running idle timer with a new one of prefs.maxIdleMinutes minutes. When it
     * fires it checks visibility again, so if the app came back to the foreground the timer does
     * nothing.
     */
    private void kickOffNewInactivityTimer() {
        unsubscribeFromInactivityTimer();
        final int maxIdleMinutes = prefs.maxIdleMinutes().get();
        inactivityTimerSubscription =
                Observable.timer(maxIdleMinutes, TimeUnit.MINUTES, timerScheduler)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long tick) {
                                if (!appState.isAppVisible()) {
                                    Sawyer.i(TAG, "App is inactive for " + maxIdleMinutes
                                            + " minutes - disconnecting.");
                                    disconnect(null, DisconnectType.TIMEOUT);
                                }
                            }
                        });
    }

    /**
     * Clears the reference only when the subscription was still live, so a subscription that
     * already completed stays referenced until the next call.
     */
    private void unsubscribeFromInactivityTimer() {
        if (inactivityTimerSubscription != null && !inactivityTimerSubscription.isUnsubscribed()) {
            inactivityTimerSubscription.unsubscribe();
            inactivityTimerSubscription = null;
        }
    }

    /**
     * Adds the single fixed-rate ping future; the caller clears the list first so the count stays
     * at one.
     */
    private void scheduleTimeExecutorTasks() {
        Sawyer.d(TAG, " Scheduling futures for PingTask");
        scheduledFutures.add(
                // For the ping task
                timedExecutor
                        .scheduleAtFixedRate(pingTask, PING_PERIOD, PING_PERIOD, TimeUnit.MILLISECONDS));

        Sawyer.w(TAG, " %s futures added", scheduledFutures.size());

    }

    /**
     * Default implementation of a ConnectionListener on RenriVikConnection. Events can be queued
     * while a login is in progress and replayed afterwards; a disabled listener drops its queued
     * events instead of posting them.
     */
    protected class RenriVikConnectionListener implements ConnectionListener {

        /**
         * While true, callbacks are stored instead of posted, so events raised during a login
         * attempt can be replayed or dropped once the outcome is known.
         */
        boolean queueEvents = false;
        boolean disabled = false;
        /**
         * Synchronized list because callbacks can arrive on connection threads while replayEvents
         * holds the list's monitor; adds wait until a replay finishes.
         */
        private List<Event> events =
                Collections.synchronizedList(new ArrayList<Event>());

        /**
         * Called when the connection was closed normally
         */
        @Override
        public void connectionClosed() {
            // Posting a lost event drives onEventBackgroundThread(XMPPConnectionLostEvent), which
            // decides between reconnecting, delaying, disconnecting or stopping.
            final Event event = new XMPPConnectionLostEvent();
            if (queueEvents) {
                events.add(event);
            } else {
                event.post();
            }
        }

        /**
         * Called if the connection was closed because of an error.
         */
        @Override
        public void connectionClosedOnError(final Exception e) {
            Sawyer.e(TAG, e, "Connection closed on error");
            final Event event = new XMPPConnectionLostEvent(e);
            if (queueEvents) {
                events.add(event);
            } else {
                event.post();
            }
        }

        /**
         * Called with the number of seconds left until the next reconnection attempt.
         */
        public void reconnectingIn(final int remainingSeconds) {
            final Event event = new ConnectProgressEvent(remainingSeconds);
            if (queueEvents) {
                events.add(event);
            } else {
                event.post();
            }
        }

        /**
         * Called if a reconnection attempt succeeded
         */
        @Override
        public void reconnectionSuccessful() {
            // Carries conn as read at call time, which can already be a newer connection if
            // initializeConnection ran in between.
            final Event event = new XMPPConnectionEstablishedEvent(conn);
            if (queueEvents) {
                events.add(event);
            } else {
                event.post();
            }
        }

        /**
         * Called if a reconnection attempt has failed
         */
        @Override
        public void reconnectionFailed(final Exception e) {
            final Event event = new XMPPConnectionFailedEvent(e, true);
            if (queueEvents) {
                events.add(event);
            } else {
                event.post();
            }
        }

        public void queueEvents() {
            queueEvents = true;
        }

        /**
         * Replays all queued events on the global event bus
         */
        public void replayEvents() {
            // Turns queueing off first so callbacks that arrive afterwards post directly. Under
            // the list monitor, queued events are posted in arrival order only if the listener is
            // still enabled, and are cleared either way, so a second call posts nothing.
            queueEvents = false;
            synchronized (events) {
                if (!disabled) {
                    Sawyer.d(ConnectionService.TAG, "in replay events, was enabled, not sending events");
                    for (final Event event : events) {
                        event.post();
                    }
                } else {
                    Sawyer.d(ConnectionService.TAG, "in replay events, was disabled, not sending events");
                }
                events.clear();
            }
        }

        /**
         * One-way switch used when a login attempt is abandoned (BOSH fallback or token refresh)
         * so its queued events are dropped on replay.
         */
        public void disable() {
            disabled = true;
        }

        public boolean isDisabled() {
            return disabled;
        }
    }

    /**
     * Stops this Service after a short delay, unless cheatDeath() is called first
     */
    private class StopSelfTask implements Runnable {

        /**
         * extraLife spares the service from one scheduled stop; scheduled records whether a stop
         * is pending on timedExecutor.
         */
        private boolean extraLife = false;
        private boolean scheduled = false;

        /**
         * Has effect only while a stop is pending; otherwise nothing is recorded, so a later
         * schedule() still stops the service. For example, a lost connection schedules the stop, a
         * start command two seconds later calls this, and the run three seconds after that clears
         * the flag instead of stopping.
         */
        public void cheatDeath() {
            if (scheduled) {
                extraLife = true;
            }
        }

        /**
         * Synchronized so two callers cannot queue two stops; a call while one is pending does
         * nothing.
         */
        public synchronized void schedule() {
            if (!scheduled) {
                scheduled = true;
                timedExecutor.schedule(impendingDeath, STOP_SELF_DELAY, TimeUnit.SECONDS);
            }
        }

        @Override
        public void run() {
            // Clearing scheduled first lets a later schedule() queue a fresh stop after a spared
            // run.
            scheduled = false;
            if (!extraLife) {
                ConnectionService.this.stopSelf();
            } else {
                extraLife = false;
            }
        }
    }

    /**
     * Periodically pings the server to ensure we are still connected
     */
    private class PingTask implements Runnable {

        /**
         * timedExecutor has two threads and a ping can block up to the ping timeout, so tryLock
         * makes an overlapping run skip rather than send a second ping.
         */
        private Lock lock = new ReentrantLock();

        @Override
        public void run() {
            try {
                // The finally block below also runs on this and the other early returns; when the
                // lock was not acquired, ReentrantLock.unlock throws IllegalMonitorStateException,
                // which that catch logs.
                if (!lock.tryLock()) {
                    Sawyer.w(TAG, "Not pinging: couldn't obtain lock");
                    return;
                }

                if (stopped) {
                    Sawyer.w(TAG, "Not pinging: service stopped");
                    return;
                }

                if (!isConnected()) {
                    Sawyer.w(TAG, "Not pinging: not connected");
                    return;
                }

                // Without a network the connection cannot be alive, so this reconnects without
                // pinging; after a logout the flag suppresses it.
                if (!app.isNetworkAvailable() && !waitingForManualDisconnect) {
                    Sawyer.i(TAG,
                            "Check ping - no network available and non-manual disconnect. Reconnecting...");
                    reconnect();
                    return;
                }

                // No ping while the app is in the background and the user has not asked to stay
                // connected.
                if (!appState.isAppVisible() && !prefs.stayConnected().get()) {
                    return;
                }
                Sawyer.v(TAG, "Sending ping to check connection status");
                Packet testPacket;
                PacketCollector collector;
                lastPingPacketSent = System.currentTimeMillis();
                // Over BOSH the reply is matched by a unique id made from the send time, for
                // example "ping1700000000000"; on a direct socket any ping response packet is
                // accepted.
                if (ConnectionFlavor.BOSH
                        .equals(conn.getActiveConnectionFlavor())) {
                    testPacket = new FatPingPacket();
                    String packetId = "ping" + lastPingPacketSent;
                    testPacket.setPacketID(packetId);
                    collector = conn.createPacketCollector(new PacketIDFilter(packetId));
                } else {
                    testPacket = new PingPacket();
                    collector = conn.createPacketCollector(
                            new PacketTypeFilter(PingPacket.Response.class));
                }
                conn.sendPacket(testPacket);
                // Blocks this executor thread for up to the connection's ping timeout; cancel then
                // unregisters the collector so it stops gathering packets.
                Packet pong = collector.nextResult(conn.getPingTimeout());
                collector.cancel();

                // Counts as failed only if no reply came and no other packet arrived since
                // sending. A ping sent at t=1000 with a message received at t=1500 counts as alive
                // even when the pong is lost. Disconnecting before reconnect makes readyToConnect
                // true for the new attempt.
                if (pong == null && lastPacketReceived < lastPingPacketSent) {
                    if (!waitingForManualDisconnect) {
                        Sawyer.i(TAG, "Ping failed on non-manual disconnect. Reconnecting...");
                        conn.disconnect();
                        reconnect();
                    } else {
                        Sawyer.i(TAG, "Ping failed. Manual disconnect. Doing nothing.");
                    }
                } else {
                    // ping pong worked, let's double check authentication
                    final RenriVikSession currentSession = app.getCurrentSession();
                    if (currentSession != null) {
                        AuthToken authToken = currentSession.authToken;
                        // After a good pong, the current session's token freshness is checked as
                        // well.
                        api.verifyAuthTokenFreshness(authToken);
                    }
                }
            } finally {
                try {
                    lock.unlock();
                } catch (Throwable t) {
                    Sawyer.e(TAG, t, "Could not release ping lock");
                }
            }
        }
    }

    /**
     * Attempts to reconnect with a growing delay between attempts until a connection is
     * established
     */
    private class ReconnectTask implements Runnable {

        /**
         * running, reconnecting and executionPending together feed isActive; reconnecting guards
         * against run starting a second attempt while tryReconnect is in progress.
         */
        private boolean running;
        private boolean reconnecting;
        private boolean executionPending;
        /**
         * Counts connection attempts for the life of this task; the task object is discarded when
         * a connection is established, which starts the next outage from zero.
         */
        private int attempts = 0;
        /**
         * Countdown before the next attempt, decremented once per one-second run and set directly
         * by reconnectAfterDelay and executeNowish.
         */
        public int remainingSeconds = 0;
        private BackoffDelayGenerator delayGenerator =
                new BackoffDelayGenerator(MIN_RECONNECT_DELAY_SECONDS,
                        MAX_RECONNECT_DELAY_SECONDS);

        /**
         * The delay becomes the first backoff value, clamped to MAX_RECONNECT_DELAY_SECONDS; for
         * example 300 becomes 180. This replaces the generator built by the field initializer.
         */
        public ReconnectTask(int delaySeconds) {
            if (delaySeconds > MAX_RECONNECT_DELAY_SECONDS) {
                delaySeconds = MAX_RECONNECT_DELAY_SECONDS;
            }
            delayGenerator =
                    new BackoffDelayGenerator(delaySeconds, MAX_RECONNECT_DELAY_SECONDS);
        }

        public ReconnectTask() {
            this(MIN_RECONNECT_DELAY_SECONDS);
        }

        /**
         * With a run already queued, zeroing the countdown makes that run, at most one second
         * away, attempt right away. Otherwise the attempt runs synchronously on the caller's
         * thread.
         */
        public void executeNowish() {
            if (executionPending) {
                this.remainingSeconds = 0; // Setting this to 0 is the common-case.
            } else {
                // We don't expect to hit this case, but we do want to ensure there's
                // not a fairly long delay before reconnecting.
                tryReconnect();
            }
        }

        public void scheduleNextExecution() {
            scheduleNextExecution(1);
        }

        /**
         * Marks a run as pending and removes an earlier queued copy of this task before
         * scheduling, so only one countdown chain is kept.
         */
        public void scheduleNextExecution(long delaySeconds) {
            executionPending = true;
            reconnectExecutor.remove(this);
            reconnectExecutor.schedule(this, delaySeconds, TimeUnit.SECONDS);
        }

        public boolean isActive() {
            return reconnecting || executionPending || running;
        }

        @Override
        public void run() {
            running = true;
            executionPending = false;
            // A run does nothing while connected, after logout or destroy, or while tryReconnect
            // is in progress.
            if (readyToConnect() && !reconnecting) {
                // One step of the countdown: post the remaining seconds, decrement and come back
                // in one second. With remainingSeconds at 3, progress 3, 2 and 1 is posted over
                // three runs, and the fourth run attempts the connection.
                if (remainingSeconds > 0) {
                    new ConnectProgressEvent(remainingSeconds).post();
                    remainingSeconds--;
                    scheduleNextExecution();
                    running = false;
                    return;
                } else if (attempts > MAX_RECONNECTION_ATTEMPTS && !prefs.stayConnected().get()) {
                    new ConnectProgressEvent(-1).post();
                    // No reschedule here. User will have to
                    // press button to initiate new reconnection
                    // once flow is resolved.
                    return;
                }
                tryReconnect();
                running = false;
            } else {
                running = false;
            }

        }

        private void tryReconnect() {
            Sawyer.d(TAG, "Trying to reconnect");
            // Connection work runs on this thread through doStartConnection(true), so the
            // reconnect executor is busy until that call returns.
            reconnecting = true;
            try {
                if (readyToConnect()) {
                    attempts++;
                    doStartConnection(true);
                }
            } catch (CancellationException e) {
                return;
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Reconnect failed");
                // A null conn means disconnect already ran, so nothing more is scheduled.
                // Otherwise a half-open connection is closed so readyToConnect is true for the
                // next try.
                if (conn == null) {
                    return;
                }
                if (conn.isConnected()) {
                    conn.disconnect();
                }
                // And fall through..
            }
            // Still not connected and within the limit: take the next backoff delay as the
            // countdown and start it one second from now.
            if (readyToConnect() && attempts <= MAX_RECONNECTION_ATTEMPTS) {
                remainingSeconds = delayGenerator.getNextDelay();
                Sawyer.d(TAG, "Did not connect, trying again in %d sec",
                        remainingSeconds);
                scheduleNextExecution();
            } else if (attempts > MAX_RECONNECTION_ATTEMPTS) {
                // If retry attempt count is exceeded, and we have the
                // 'Stay Connected' pref, reschedule reconnection at the
                // next backoff delay so the user doesn't have to manually
                // try to reconnect.
                if (prefs.stayConnected().get()) {
                    remainingSeconds = delayGenerator.getNextDelay();
                }
                scheduleNextExecution();
            }
            // When the attempt connected, neither branch above schedules anything, and the
            // established-event handler drops this task.
            reconnecting = false;
        }
    }

    /**
     * Toast must be shown on the UI thread, while the caller runs on a background event thread.
     */
    void showPlanChangeToast() {
        threadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, R.string.an_admin_is_changing_your_plan, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    //===============================================================================
    //========================BEGIN XMPP CONNECTION EVENTS===========================
    //===============================================================================

    public void onEventBackgroundThread(final XMPPConnectionLostEvent event) {
        Sawyer.d(TAG, "Connection lost");

        // A plan change only adds a toast; the reconnect logic below still runs for it.
        if (event != null && exceptionIsPlanChange(event.getException())) {
            showPlanChangeToast();
        }

        // Detaching the current listener means further callbacks from this dead connection do not
        // post more lost events.
        if (conn != null && connectionListener != null) {
            conn.removeConnectionListener(connectionListener);
        }
        // Order of checks matters: a pending manual logout wins over every error type, then policy
        // violation, then resource constraint, and only then the ordinary reconnect or delayed
        // stop.
        if (waitingForManualDisconnect) {
            Sawyer.d(TAG, "Detected manual disconnect... stopping service...");
            waitingForManualDisconnect = false;
            stopSelf();
        } else if (event != null && exceptionIsPolicyViolation(event.getException())) {
            if (prefs.stayConnected().get()) {
                notifyAndScheduleDelayedReconnect(DisconnectType.POLICY_VIOLATION);
            } else {
                disconnect(
                        "Your account is temporarily locked out due to too many login attempts. Try logging in again after a few minutes.",
                        DisconnectType.POLICY_VIOLATION);
            }
        } else if (event != null && exceptionIsResourceConstraint(event.getException())) {
            if (prefs.stayConnected().get()) {
                notifyAndScheduleDelayedReconnect(DisconnectType.RESOURCE_CONSTRAINT);
            } else {
                // Uses the server's stream error text when it has any non-blank text, otherwise
                // the default high-volume message.
                if (((XMPPException) event.getException()).getStreamError() != null) {
                    disconnect(StringUtils.defaultIfBlank(
                            ((XMPPException) event.getException()).getStreamError().getText(),
                            "RenriVik is experiencing high volume. Try reconnecting in a little while."),
                            DisconnectType.RESOURCE_CONSTRAINT);
                } else {
                    disconnect(
                            "RenriVik is experiencing high volume. Try reconnecting in a little while.",
                            DisconnectType.RESOURCE_CONSTRAINT);
                }
            }
        } else if ((appState.isAppVisible() || prefs.stayConnected().get()) && (authenticated
                || prefs.autoLogin().get())) {
            Sawyer.d(TAG, "Lost connection while active... trying to reconnect...");
            reconnect();
        } else {
            Sawyer.d(TAG,
                    "Lost connection while inactive... stopping service in 5 seconds (unless something else requests this service in the meantime)");
            // Otherwise a stop is queued that a new start command within five seconds can still
            // cancel through cheatDeath.
            impendingDeath.schedule();
        }
    }

    /**
     * Shows a disconnected notification worded for the disconnect type, then schedules a reconnect
     * after a randomized countdown chosen for that type.
     */
    private void notifyAndScheduleDelayedReconnect(DisconnectType type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(getResources().getColor(R.color.launcher_icon_color));

        if (type == DisconnectType.POLICY_VIOLATION) {
            builder.setTicker("RenriVik disconnected - account temporarily blocked");
            builder.setContentTitle("Disconnected: account temporarily blocked");
            builder.setContentText("RenriVik will attempt to automatically reconnect in ~5 minutes");
        } else if (type == DisconnectType.RESOURCE_CONSTRAINT) {
            builder.setTicker("RenriVik disconnected - server too busy");
            builder.setContentTitle("Disconnected: server too busy");
            builder.setContentText("RenriVik will attempt to automatically reconnect in ~1 minute");
        }
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent
                .getActivity(getApplicationContext(), DISCONNECTED_NOTIF_ID, new Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        int defaults = 0;
        if (prefs.playSounds().get()) {
            String soundUri = prefs.alertUri().get();
            // An empty alert URI falls back to the system default sound; the vibrate pref adds the
            // default vibration.
            if (soundUri.length() > 0) {
                builder.setSound(Uri.parse(soundUri));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }

        if (prefs.vibrate().get()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Notification notification = builder.build();
        notificationManager.notify(DISCONNECTED_NOTIF_ID, notification);

        int seconds;
        if (type == DisconnectType.POLICY_VIOLATION) {
            // Add randomness for up to 2 minutes so clients do not all
            // reconnect at the same moment
            seconds = 240 + RandomUtils.nextInt(0, 120);
        } else if (type == DisconnectType.RESOURCE_CONSTRAINT) {
            //add to the backoff also
            seconds = RandomUtils.nextInt(0, 20) + 50;
        } else {
            seconds = 0;
        }

        // false keeps the default backoff, so the random value is only the first countdown; an
        // existing reconnect task is kept and this value is ignored.
        reconnectAfterDelay(seconds, false);
    }

    /**
     * True only for an XMPPException carrying a stream error whose code is "policy-violation"; the
     * two methods below test "resource-constraint" and "plan-change" the same way.
     */
    private boolean exceptionIsPolicyViolation(Exception e) {
        if (e != null && e instanceof XMPPException) {
            XMPPException xe = (XMPPException) e;
            if (xe.getStreamError() != null && "policy-violation".equals(
                    xe.getStreamError().getCode())) {
                return true;
            }
        }
        return false;
    }

    private boolean exceptionIsResourceConstraint(Exception e) {
        if (e != null && e instanceof XMPPException) {
            XMPPException xe = (XMPPException) e;
            if (xe.getStreamError() != null && "resource-constraint".equals(
                    xe.getStreamError().getCode())) {
                return true;
            }
        }
        return false;
    }

    private boolean exceptionIsPlanChange(Exception e) {
        if (e != null && e instanceof XMPPException) {
            XMPPException xe = (XMPPException) e;
            if (xe.getStreamError() != null && "plan-change".equals(
                    xe.getStreamError().getCode())) {
                return true;
            }
        }
        return false;
    }

    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
        // Dropping the task ends any countdown chain and makes the next outage start from a fresh
        // attempt count and backoff.
        reconnectTask = null;
        notificationManager.cancel(DISCONNECTED_NOTIF_ID);
    }

    //================================================END XMPP CONNECTION EVENTS============

    public void onEventBackgroundThread(final LogoutRequestedEvent event) {
        // Set before anything else so readyToConnect turns false and the lost event raised by the
        // disconnect stops the service instead of reconnecting.
        waitingForManualDisconnect = true;
        api.sendRemoveDeviceIQ();
        // A logout without a type is treated as MANUAL, which revokes the given token or the
        // stored one.
        DisconnectType disconnectionType = ObjectUtils.firstNonNull(event.getDisconnectionType(),
                DisconnectType.MANUAL);
        disconnect(event.getError(), disconnectionType, event.getToken());
        notificationManager.cancel(DISCONNECTED_NOTIF_ID);
    }

    public void onEvent(final ForceDisconnectEvent event) {
        // If this was a stale connection object, don't do anything.
        if (event.connection != conn) {
            return;
        }
        if (conn != null) {
            // The listener is removed before disconnecting so the close does not post a lost
            // event, leaving reconnectAfterDelay as the only path back.
            if (connectionListener != null) {
                conn.removeConnectionListener(connectionListener);
            }
            conn.disconnect();
        }
        // true makes the requested delay both the countdown and the first backoff, so a delay of
        // 300 counts down 300 seconds while later backoffs start from the clamped 180.
        reconnectAfterDelay(event.reconnectDelay, true);
    }

    public void onEventBackgroundThread(ImmediateReconnectRequestedEvent event) {
        // A task created here has nothing queued, so executeNowish attempts the connection at once
        // on this event thread; an existing counting-down task just has its countdown zeroed.
        if (reconnectTask == null) {
            reconnectTask = new ReconnectTask();
        }
        reconnectTask.executeNowish();
    }

    public void onEventBackgroundThread(final AppVisibilityChangeEvent event) {
        // Foregrounding cancels the idle timer; backgrounding starts a new one that may disconnect
        // with TIMEOUT.
        if (event.isForegrounded()) {
            Sawyer.d(TAG, "AppVisibilityChangeEvent - app foregrounded");
            unsubscribeFromInactivityTimer();
        } else {
            Sawyer.d(TAG, "AppVisibilityChangeEvent - app backgrounded");
            kickOffNewInactivityTimer();
        }
    }

    //================================================START===============================
    //=====================CONNECTION PROCESS START=====================================

    void startConnection(final boolean isReconnection) {
        // Moves the blocking connect and login off the calling thread.
        threadHelper.submitWork(new Runnable() {
            @Override
            public void run() {
                doStartConnection(isReconnection);
            }
        });
    }

    /**
     * If the current connection object no longer matches our local connection variable, we should treat
     * the current work as cancelled.  Manual disconnects mean that we no longer care.
     */
    private void throwIfConnectionChanged(final RenriVikConnection connAttempt) {
        // Compared by identity: disconnect sets conn to null and initializeConnection replaces it,
        // so any attempt still working on its old object stops here.
        if (connAttempt != conn) {
            throw new CancellationException();
        }
    }

    private void doStartConnection(final boolean isReconnection) {
        // Holds the service monitor so two callers cannot pass the readiness check and build
        // connections at the same time.
        synchronized (this) {
            if (readyToConnect()) {
            } else {
                Sawyer.w(TAG,
                        "Aborting connection process - not ready to connect");
                return;
            }

            final RenriVikSession.SessionType sessionType = authManager.getSessionType();
            final RenriVikConnectionListener tmpConnectionListener =
                    new RenriVikConnectionListener();

            Sawyer.d(TAG, "Starting connection process");

            // Each pre-check failure either logs the user out with BAD_CREDENTIALS, which stops
            // the service, or posts a failure event and leaves conn unchanged; only checks after
            // the token refresh create a connection.
            if (sessionType == RenriVikSession.SessionType.UNKNOWN) {
                Sawyer.e(TAG, "Server Type was NULL - should never happen");
                disconnect(null, DisconnectType.BAD_CREDENTIALS);
                return;
            }

            if (sessionType == RenriVikSession.SessionType.SERVER) {
                Sawyer.d(TAG, "Server Login");
                if (StringUtils.isBlank(app.getEmail()) || StringUtils
                        .isBlank(app.getPassword())) {
                    Sawyer.i(TAG, "Connection failed: No credentials available");
                    disconnect(null, DisconnectType.BAD_CREDENTIALS);
                    return;
                }
            }

            // A missing network posts a failed event rather than disconnecting, so saved
            // credentials stay and a later attempt can succeed.
            if (!app.isNetworkAvailable()) {
                Sawyer.i(TAG, "Connection failed: No network available");
                new XMPPConnectionFailedEvent(
                        "There is no network connection available",
                        isReconnection).post();
                return;
            } else {
                Sawyer.d(TAG, "Network is available");
            }

            // If we have server oauth type, we always want to make sure we go through
            // the auth manager to get an AuthToken
            if (sessionType == RenriVikSession.SessionType.CLOUD || sessionType == RenriVikSession.SessionType.SERVER_OAUTH) {
                Sawyer.d(TAG, "Oauth login of %s, checking token", sessionType);
                if (StringUtils.isBlank(
                        authManager.getTokenStorage().getRefreshToken())) {
                    Sawyer.i(TAG, "Connection failed: No token available");
                    disconnect(null, DisconnectType.BAD_CREDENTIALS);
                    return;
                } else {
                    try {
                        // Blocks until the token endpoint answers. TokenExpiredException means the
                        // user must log in again; any other failure is reported as a server
                        // contact problem without clearing auth.
                        httpApi.auth().refreshAuthToken(false).toBlocking().first();
                    } catch (TokenExpiredException e) {
                        Sawyer.i(TAG, "Connection failed: No token available");
                        disconnect(null, DisconnectType.BAD_CREDENTIALS);
                        return;
                    } catch (Exception e) {
                        Sawyer.e(TAG, e, "Connection failed: could not refresh token");
                        new XMPPConnectionFailedEvent("Could not contact RenriVik Server!",
                                isReconnection).post();
                        return;
                    }
                }
            }

            // Let's make a connection again.
            initializeConnection();
            Sawyer.d(TAG, "Connection initialized");
            new ConnectStartedEvent(isReconnection).post();
            new XMPPConnectingEvent().post();

            // We need to set up a deviceId before we can actually connect.
            final ConnectionService service = this;
            // The device id is part of the login resource, "Android-" plus the id, so the
            // connection is only made inside this callback.
            deviceRegistrar.getDeviceId(deviceId -> {
                // Works on a local copy because conn can be replaced or nulled while this callback
                // runs.
                RenriVikConnection cachedConn = service.conn;
                if (!service.establishBaseConnection(cachedConn, isReconnection, tmpConnectionListener)) {
                    return;
                }

                try {
                    RenriVikAuthenticationResult authResult;
                    if (sessionType == RenriVikSession.SessionType.CLOUD || sessionType == RenriVikSession.SessionType.SERVER_OAUTH) {
                        try {
                            // Callbacks raised during login are held and replayed by the finally
                            // blocks after the outcome is known.
                            tmpConnectionListener.queueEvents();
                            authResult = cachedConn.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), "Android-" + deviceId);
                            connectionListener = tmpConnectionListener;
                        } catch (BOSHConnection.UnsupportedServerException e) {
                            final RenriVikConnectionListener socketConnectionListener =
                                    this.new RenriVikConnectionListener();
                            tmpConnectionListener.disable();
                            cachedConn.removeConnectionListener(tmpConnectionListener);
                            cachedConn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
                            if (!service.establishBaseConnection(cachedConn, isReconnection, socketConnectionListener)) {
                                return;
                            }
                            try {
                                socketConnectionListener.queueEvents();
                                authResult = cachedConn.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), "Android-" + deviceId);
                                connectionListener = socketConnectionListener;
                            } catch (AuthenticationException authException) {
                                authResult = retryCloudLoginAfterRefreshingAuth(isReconnection, socketConnectionListener, "Android-" + deviceId, authException);
                                if (authResult == null) {
                                    return;
                                }
                                // The retry builds a new connection, so the local copy must follow
                                // conn for the identity check below.
                                cachedConn = conn;
                            } finally {
                                socketConnectionListener.replayEvents();
                            }
                        } catch (AuthenticationException e) {
                            authResult = retryCloudLoginAfterRefreshingAuth(isReconnection, tmpConnectionListener, "Android-" + deviceId, e);
                            if (authResult == null) {
                                return;
                            }
                            cachedConn = conn;
                        } finally {
                            tmpConnectionListener.replayEvents();
                        }
                    } else {
                        try {
                            tmpConnectionListener.queueEvents();
                            authResult = cachedConn.loginWithUserPass(app.getEmail(), app.getPassword(), "Android-" + deviceId);
                            connectionListener = tmpConnectionListener;
                        } catch (BOSHConnection.UnsupportedServerException e) {
                            tmpConnectionListener.disable();
                            cachedConn.removeConnectionListener(tmpConnectionListener);
                            cachedConn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
                            final RenriVikConnectionListener socketConnectionListener =
                                    this.new RenriVikConnectionListener();
                            boolean established = service.establishBaseConnection(cachedConn, isReconnection, socketConnectionListener);
                            connectionListener = socketConnectionListener;
                            if (!established) {
                                return;
                            }
                            authResult =
                                    cachedConn.loginWithUserPass(app.getEmail(), app.getPassword(), "Android-" + deviceId);
                        } finally {
                            tmpConnectionListener.replayEvents();
                        }
                    }

                    Sawyer.d(TAG, "Authenticated XMPP connection");
                    // An attempt that finished after being replaced or disconnected returns
                    // quietly through the CancellationException catch.
                    throwIfConnectionChanged(cachedConn);
                    if (authResult == null) {
                        throw new CancellationException("Auth result was null! (wtf)");
                    }
                    // The login result supplies the hosts stored for later use; the API host is
                    // also applied to the HTTP client immediately.
                    prefs.webHost().set(authResult.webHost);
                    prefs.apiHost().set(authResult.apiHost);
                    prefs.chatHost().set(authResult.chatHost);
                    prefs.mucHost().set(authResult.mucHost);
                    httpApi.setApiHost(authResult.apiHost);
                    if (authResult.oAuthToken != null) {
                        authManager.setOauthTokenForUserPass(authResult.oAuthToken);
                    }
                    authenticated = true;
                } catch (AuthenticationException e) {
                    // A policy-violation stream error is posted as a lost event so the
                    // lost-connection handler decides between a delayed reconnect and the lockout
                    // message; other auth failures log the user out with the bad-credentials text.
                    if (e.getStreamError() != null && "policy-violation".equals(
                            e.getStreamError().getCode())) {
                        new XMPPConnectionLostEvent(e).post();
                    } else {
                        disconnect(getResources().getString(R.string.bad_credentials_error),
                                DisconnectType.BAD_CREDENTIALS);
                    }
                    return;
                } catch (CancellationException e) {
                    return;
                } catch (Exception e) {
                    Sawyer.e(TAG, e, "Failed to establish XMPP connection");
                    // Check if we received a bad xml response due to cloud issues, if so we need to
                    // log the user out so they can log back in and recreate the entire auth/xmpp connect chain
                    if (HipChatAuthentication.isExceptionUnknownAuthResponse(e)) {
                        if (service.conn != null) {
                            disconnectHCConnection(service.conn);
                        }
                        new LogoutRequestedEvent(authManager.getOAuthToken()).post();
                    } else {
                        // A first connection failure logs out with the error text; during a
                        // reconnect only the connection is closed, so ReconnectTask keeps
                        // retrying.
                        if (!isReconnection) {
                            disconnect(String.format(
                                    getResources().getString(R.string.server_unexpected_error),
                                    e.getMessage()),
                                    DisconnectType.UNEXPECTED);
                        } else if (conn != null) {
                            disconnectHCConnection(conn);
                        }
                    }
                    new XMPPConnectionFailedEvent(e.getMessage(), isReconnection)
                            .post();
                    return;
                }

                // Every inbound packet updates lastPacketReceived, which PingTask uses so that any
                // traffic counts as a live connection.
                service.conn.addPacketListener(new PacketListener() {
                    @Override
                    public void processPacket(final Packet packet) {
                        service.lastPacketReceived = System.currentTimeMillis();
                    }
                }, null);
                new XMPPConnectionEstablishedEvent(conn).post();
                analytics.start();
            });
        }
    }

    /**
     * Refreshes the OAuth token, builds and connects a new connection, and logs in once more. It
     * returns null after posting a failure or when the new base connection fails, and rethrows
     * firstException when the token has expired.
     */
    private RenriVikAuthenticationResult retryCloudLoginAfterRefreshingAuth(boolean isReconnection, RenriVikConnectionListener tmpConnectionListener, String resource, AuthenticationException firstException) throws XMPPException {
        // on cloud, we'll refresh the oauth token and go through this whole process again
        Sawyer.d(TAG, "Failed to connect with cloud, clearing oauth and trying to refresh token, swallowing exception and allowing retry");
        try {
            httpApi.auth()
                    .refreshAuthToken(true)
                    .toBlocking().first();
            // On a good refresh the old listener is disabled so the failed attempt's queued events
            // are dropped when the caller replays them.
            tmpConnectionListener.disable(); // no reply to user yet...
        } catch (TokenExpiredException e) {
            // The old listener stays current and the original exception propagates, so the
            // caller's outer catch handles it as a credential failure.
            connectionListener = tmpConnectionListener;
            throw firstException; // Allow outer catch block to respond.
        } catch (Exception e) {
            tmpConnectionListener.disable(); // no reply to user yet...
            Sawyer.i(TAG, "Connection failed: could not refresh token");
            new XMPPConnectionFailedEvent("Could not contact RenriVik Server!", isReconnection).post();
            return null;
        }

        initializeConnection();
        final RenriVikConnection cachedConn = conn;
        Sawyer.d(TAG, "Connection initialized (again on cloud retry)");
        // The fresh listener is attached without queueing, so its events post directly.
        if (establishBaseConnection(cachedConn, isReconnection, new RenriVikConnectionListener())) {
            return cachedConn.loginWithOAuthToken(authManager.getTokenStorage().getOAuthToken(), resource);
        }
        return null;
    }

    /**
     * Connects, then attaches the listener; the identity check afterwards can throw
     * CancellationException, which is not caught here and reaches the caller. An XMPPException is
     * reported and turned into false.
     */
    private boolean establishBaseConnection(final RenriVikConnection pendingConnection, final boolean isReconnection, final RenriVikConnectionListener connectionListener) {
        try {
            pendingConnection.connect();
            pendingConnection.addConnectionListener(connectionListener);
            //last check that someone hasn't switched on us:
            throwIfConnectionChanged(pendingConnection);
            Sawyer.d(TAG, "Established base XMPP connection");
            return true;
        } catch (XMPPException e) {
            Sawyer.e(TAG, e, "Failed to establish XMPP connection");
            String errorMessage = e.getMessage();
            String errorDetails = e.getMessage();
            // A remote-server-not-found condition swaps the message for the empty-server-address
            // text and clears the details.
            if (e.getXMPPError() != null && e.getXMPPError().getCondition()
                    .equalsIgnoreCase("remote-server-not-found")) {
                errorMessage = getString(R.string.empty_server_address_error);
                errorDetails = null;
            }
            new XMPPConnectionFailedEvent(e, errorMessage, isReconnection).post();
            if (!isReconnection) {
                // With details null the logout carries no error text; otherwise the details are
                // formatted into the unexpected-error string. Only first connections are logged
                // out, because reconnects are retried by ReconnectTask.
                String unexpectedMessage = errorDetails == null ? errorDetails : String.format(
                        getResources()
                                .getString(R.string.server_unexpected_error), errorDetails);
                disconnect(unexpectedMessage, DisconnectType.UNEXPECTED);
            }
            return false;
        }
    }

    /**
     * Builds configs for both transports and replaces conn with a new RenriVikConnection that has
     * not yet connected; the caller connects it.
     */
    @SuppressLint("NewApi")
    private void initializeConnection() {
        // Create a connection
        SmackConfiguration.setPacketReplyTimeout(20000);
        SmackConfiguration.setKeepAliveInterval(120000);
        ConnectionConfiguration connConfig =
                new ConnectionConfiguration(prefs.connectHost().get(),
                        prefs.connectPort().get());
        connConfig.setServiceName(prefs.chatHost().get());
        connConfig.setRosterLoadedAtLogin(false);
        connConfig.setSendPresence(true);
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setReconnectionAllowed(true);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        connConfig.setCompressionEnabled(true);
        connConfig.setDebuggerEnabled(false);

        try {
            if (!app.shouldIgnoreSSLErrors()) {
                SSLContext sslContext = SSLContext.getDefault();
                connConfig.setSocketFactory(sslContext.getSocketFactory());
            } else {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null,
                        new TrustManager[]{
                                new TerriblyInsecureTrustManager(prefs.connectHost().get())
                        },
                        new SecureRandom());
                connConfig.setCustomSSLContext(sc);
                connConfig.setSocketFactory(sc.getSocketFactory());
            }
        } catch (NoSuchAlgorithmException e) {
            Sawyer.e(TAG, e, "Doesn't support TLS, apparently");
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            Sawyer.e(TAG, e, "Super weird SSLContext action");
            throw new RuntimeException(e);
        }

        // BOSH goes to the configured BOSH host on port 443 at /http-bind, with the route pointing
        // at the connect host on port 5222; cert validation follows the requireCertValidation
        // pref.
        BOSHConfiguration boshConfig =
                new BOSHConfiguration(true, prefs.boshHost().get(), 443, "/http-bind",
                        prefs.chatHost().get());
        boshConfig.setSASLAuthenticationEnabled(false);
        boshConfig.setDebuggerEnabled(false);
        boshConfig.setRosterLoadedAtLogin(false);
        boshConfig.setSendPresence(true);

        BOSHClientConfig clientConfig;
        try {
            clientConfig = BOSHClientConfig.Builder.create(boshConfig.getURI(),
                    boshConfig.getServiceName()).setRequiresCertValidation(
                    prefs.requireCertValidation().get()).setRoute("xmpp",
                    prefs.connectHost().get(), 5222).build();
        } catch (URISyntaxException e) {
            Sawyer.wtf(TAG, e, "Could not create BOSH URI");
            throw new RuntimeException(e);
        }
        boshConfig.setClientConfig(clientConfig);

        // The old connection is closed on a worker thread and conn is replaced right away, so
        // in-flight attempts on the old object fail the identity check.
        if (conn != null) {
            // Send the disconnect to another thread in case we're on the main thread here.
            asyncDisconnect(conn);
        }
        conn = getRenriVikConnection(connConfig, boshConfig);

        // A new connection starts logged out; the lost-connection handler reads this flag to
        // decide whether to reconnect.
        authenticated = false;
    }

    /**
     * Factory for the connection object, backed by roster storage over the cached users and
     * groups; subclasses can override it to supply a different connection.
     */
    protected RenriVikConnection getRenriVikConnection(ConnectionConfiguration connConfig,
            BOSHConfiguration boshConfig) {
        return new RenriVikConnection(connConfig, boshConfig,
                new HipstorRosterStorage(cache.users(), cache.groups()));
    }

    private boolean isConnected() {
        return conn != null && conn.isConnected();
    }

    /**
     * Zero countdown with the default backoff, so the first attempt happens on the next executor
     * run.
     */
    private void reconnect() {
        reconnectAfterDelay(0, false);
    }

    private void reconnectAfterDelay(int reconnectDelay, boolean delayAsInitialBackoff) {
        // Only one reconnect task may exist. A request while one is active is dropped, including
        // its delay, until the established event clears reconnectTask.
        synchronized (LOCK) {
            if (reconnectTask == null) {
                if (delayAsInitialBackoff) {
                    reconnectTask = new ReconnectTask(reconnectDelay);
                } else {
                    reconnectTask = new ReconnectTask();
                }
                reconnectTask.remainingSeconds = reconnectDelay;
                // Scheduling with 0 starts the countdown at once; with a delay of 60 the first run
                // posts 60 and then counts down once per second.
                reconnectTask.scheduleNextExecution(0); // 0 kicks off immediately
            } else {
                Sawyer.w(TAG, "Skipping reconnect, because a reconnect task is already active");
            }
        }
    }

    /**
     * True only when the service is not destroyed, no logout is pending and there is no live
     * connection.
     */
    private boolean readyToConnect() {
        return !stopped && !waitingForManualDisconnect && (conn == null || !conn.isConnected());
    }

    /***
     * Shuts down the service
     *
     * @param errorMsg - show this error msg in the login activity, or null
     */
    private void disconnect(final String errorMsg, final DisconnectType disconnectType,
            String oauthToken) {
        // Does nothing after onDestroy.
        if (stopped) {
            return;
        }
        Sawyer.d(TAG, "Starting disconnect process");

        // Credential failures and manual logouts end the session: the token is revoked without
        // waiting for the result and stored auth is cleared.
        if (DisconnectType.BAD_CREDENTIALS.equals(disconnectType) || DisconnectType.MANUAL.equals(
                disconnectType)) {
            if (oauthToken == null) {
                Sawyer.d(TAG, "Checking auth manager for token");
                CoralTokenStorage tokens = authManager.getTokenStorage();
                oauthToken = (tokens != null) ? tokens.getOAuthToken() : null;
            }

            if (oauthToken != null) {
                // We are considering this a reason to invalidate the token
                Sawyer.d(TAG, "Invalidating oauth token");
                httpApi.auth().revokeToken(oauthToken).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Sawyer.d(TAG, "Invalidating was a success");

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Sawyer.e(TAG, "Could not revoke token: %s",
                                error.getLocalizedMessage());
                    }
                });
                // don't wait for the HTTP dirty work, we don't care...
            }
            authManager.clearAuth();
        }

        // Clear password if we aren't just reconnecting and we aren't saving the password
        if (!disconnectType.usesReconnect() && !prefs.savePassword().get()) {
            Sawyer.d("RenriVikApplication", "Manual disconnect - clearing password");
            prefs.pw().delete();
        }

        if (!disconnectType.usesReconnect()) {
            app.disableAutoSignin();
            authenticated = false;
            app.clearPendingChatJid();
            api.cancelSyncIfRunning();
        }

        if (conn != null) {
            // Send the disconnect to another thread in case we're on the main thread here.
            asyncDisconnect(conn);
            // Nulling conn makes every in-flight attempt fail throwIfConnectionChanged and makes
            // readyToConnect depend only on the flags.
            conn = null;
        }

        new DisconnectedEvent(errorMsg, disconnectType).post();

        // Stops the service even for disconnect types that use reconnect.
        stopSelf();
    }

    void disconnect(final String errorMsg, final DisconnectType disconnectType) {
        disconnect(errorMsg, disconnectType, null);
    }

    void asyncDisconnect(final RenriVikConnection connection) {
        threadHelper.submitWork(new Runnable() {
            @Override
            public void run() {
                disconnectHCConnection(connection);
            }
        });
    }

    /**
     * Removes the service's current listener from this connection, which may be a listener
     * attached to a different connection.
     */
    private void disconnectHCConnection(final RenriVikConnection connection) {
        // Disconnect
        connection.disconnect();

        if (connectionListener != null) {
            connection.removeConnectionListener(connectionListener);
        }
    }


    //========================================END=========================================
    //==================================CONNECTION PROCESS END============================


}
