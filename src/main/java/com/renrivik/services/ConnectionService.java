/*
 * Keeps one XMPP connection alive for the app as an Android service. It builds a Smack connection,
 * logs it in, reacts to event-bus events for lost connections, manual disconnects and reconnect
 * requests, and stops itself when no connection is wanted. A single-thread executor drives
 * ReconnectTask, which counts down one second at a time while posting progress events, then
 * retries with a backoff delay. A two-thread executor runs the per-minute inactivity and ping
 * checks and the delayed stop. The stopped and waitingForManualDisconnect flags and the current
 * conn, combined in readyToConnect, gate every attempt, and doStartConnection aborts with
 * CancellationException when conn is replaced mid-attempt.
 */
package com.renrivik.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.ConnectStartedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.DisconnectedEvent.DisconnectType;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.ManualDisconnectRequestedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.PingIQ;
import com.renrivik.util.BackoffDelayGenerator;
import com.renrivik.util.DebugLog;
import com.renrivik.util.Helpers;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.jivesoftware.smack.AuthenticationException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

@EService
public class ConnectionService extends Service {
	private static final String TAG = "ConnectionService";

	public static final String START_CONNECTION_EXTRA = "startConnection";
	public static final String AUTO_RECONNECT_EXTRA = "autoReconnect";
	
	private static final int DISCONNECTED_NOTIF_ID = 86;
	
	private static final int MIN_RECONNECT_DELAY_SECONDS = 10;
	private static final int MAX_RECONNECT_DELAY_SECONDS = 180;
	
	private RenriVikApplication app;
	/**
	 * Set in onDestroy; once true, the timed tasks return early, disconnect does nothing and
	 * readyToConnect is false.
	 */
	private boolean stopped = false;
	/**
	 * Set by a manual disconnect request; it blocks new attempts and ping-triggered reconnects,
	 * and the next connection-lost event clears it and stops the service.
	 */
	private boolean waitingForManualDisconnect = false;
	/**
	 * True only after login succeeded on the current connection; initializeConnection resets it,
	 * so losing a connection that never logged in leads to a delayed stop rather than a reconnect.
	 */
	private boolean authenticated;
	
	/**
	 * Shared by InactivityTask and PingTask, each run every minute after a one-minute wait, and by
	 * StopSelfTask; onDestroy shuts it down.
	 */
	private final ScheduledThreadPoolExecutor timedExecutor = new ScheduledThreadPoolExecutor(2);
	/**
	 * One thread, so the countdown steps and reconnect attempts of ReconnectTask run one after
	 * another.
	 */
	private final ScheduledThreadPoolExecutor reconnectExecutor = new ScheduledThreadPoolExecutor(1);
	private final 
	StopSelfTask impendingDeath = new StopSelfTask();
	private final PingTask pingTask = new PingTask();
	/**
	 * Cleared once a connection is established, so the next loss starts a task with a fresh
	 * attempt count and backoff.
	 */
	private ReconnectTask reconnectTask;

	@Pref public RenriVikPrefs_ prefs;
	
	@SystemService
	NotificationManager notificationManager;
	
	@SystemService
	TelephonyManager telephonyManager;
	
	private RenriVikConnection conn;
	/**
	 * Both hold milliseconds since the epoch; PingTask compares them to tell whether anything
	 * arrived after its last ping.
	 */
	private long lastPingPacketSent;
	private long lastPacketReceived;

	/**
	 * Started only, never bound: callers drive it with start intents and bus events.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		
		app = (RenriVikApplication) getApplication();
		// This registration is what delivers the onEventBackgroundThread handlers below to this
		// service; onDestroy unregisters it.
		app.eventBus.register(this);
		timedExecutor.scheduleAtFixedRate(new InactivityTask(), 1 * 60 * 1000, 1 * 60 * 1000, TimeUnit.MILLISECONDS);
		timedExecutor.scheduleAtFixedRate(pingTask, 1 * 60 * 1000, 1 * 60 * 1000, TimeUnit.MILLISECONDS);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Set first so that timer runs already queued see it and return.
		stopped = true;		
		app.rosterStorage.persist();
		app.roomStorage.persist();
		app.emoticonStorage.persist();
		app.eventBus.unregister(this);
		timedExecutor.shutdownNow();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Sticky by default, so the system restarts the service after killing it.
    	int result = START_STICKY;
	
    	// If this start is a redelivery and the "stay connected" preference isn't on...
    	// don't be sticky and don't do anything.
    	if ((flags & START_FLAG_REDELIVERY ) != 0 && !prefs.stayConnected().getOr(false)) {
    		result = START_NOT_STICKY;
    	} else if (readyToConnect()) {
	    	// Since we're gonna do stuff, cheat the death that's about to happen...
			impendingDeath.cheatDeath();

	    	// Stash away the last reconnection status, but only if we know what the caller wants
	    	if (intent != null && intent.getBooleanExtra(AUTO_RECONNECT_EXTRA, false)) {
	    		prefs.isReconnection().put(true);	    		
	    	}
			
	    	// If the last connection was an auto-reconnect, we should stay that way.
	    	if (prefs.isReconnection().getOr(false)) {
	    		// If the last connection was a reconnect, reconnect.
				reconnect();
			} else {
				// Otherwise connect once on a background thread; passing false makes a failure end
				// in disconnect rather than a retry.
				startConnection(false);
			}
	    }
    	
		return result;
    }
	
	@UiThread
	void showPlanChangeToast() {
		Toast.makeText(app, R.string.an_admin_is_changing_your_plan, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Branch order matters: a pending manual disconnect wins over any error code, then the two
	 * stream error codes are checked, then an ordinary reconnect. The plan-change toast is shown
	 * whichever branch follows. A null event can only reach the last two branches.
	 */
	public void onEventBackgroundThread(XMPPConnectionLostEvent event) {
		// Warn the user that their plan is being changed.
		if (event != null && exceptionIsPlanChange(event.getException())) {
			showPlanChangeToast();
		}
		
		if (waitingForManualDisconnect) {
			waitingForManualDisconnect = false;
			stopSelf();			
		} else if (event != null && exceptionIsPolicyViolation(event.getException())) {
			// We need to defer reconnection attempts until later; the server is angry with us.
			if (prefs.stayConnected().get()) {
				// If "stay connected" is switched on, schedule a reconnect but
				// leave the service running.
				notifyAndScheduleDelayedReconnect(DisconnectType.POLICY_VIOLATION);
			} else {
				// If "stay connected" is off, just tell the user we can't
				// reconnect and leave them to it.
				disconnect("Your account is temporarily locked out due to too many login attempts. Try logging in again after a few minutes.", DisconnectType.POLICY_VIOLATION);
			}
		} else if (event != null && exceptionIsResourceConstraint(event.getException())) {
			if (prefs.stayConnected().get()) {
				notifyAndScheduleDelayedReconnect(DisconnectType.RESOURCE_CONSTRAINT);
			} else if (((XMPPException) event.getException()).getStreamError() != null) {
				String defaultResourceConstraintMessage = "RenriVik is experiencing high volume. Try reconnecting in a little while.";
				disconnect(StringUtils.defaultIfBlank(((XMPPException) event.getException()).getStreamError().getText(), defaultResourceConstraintMessage), DisconnectType.RESOURCE_CONSTRAINT);
			} else {
				disconnect("RenriVik is experiencing high volume. Try reconnecting in a little while.", DisconnectType.RESOURCE_CONSTRAINT);				
			}
			
		} else if ((app.isAppActive() || prefs.stayConnected().get()) && authenticated) {
			// we're active, we were authenticated, and we can reconnect
			reconnect();
		} else {
			// We're cooked.
			impendingDeath.schedule();
		}
	}
	
	/**
	 * Posts a disconnected notification, then starts a delayed reconnect. Only POLICY_VIOLATION
	 * and RESOURCE_CONSTRAINT set text and a delay; any other type gets a bare notification and a
	 * reconnect with no countdown.
	 */
	private void notifyAndScheduleDelayedReconnect(DisconnectType disconnectType) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_renrivik);
        builder.setWhen(System.currentTimeMillis());

        if (disconnectType == DisconnectType.POLICY_VIOLATION) {
        	builder.setTicker("RenriVik disconnected - account temporarily blocked");
        	builder.setContentTitle("Disconnected: account temporarily blocked");
        	builder.setContentText("RenriVik will attempt to automatically reconnect in ~5 minutes");
        } else if (disconnectType == DisconnectType.RESOURCE_CONSTRAINT) {
        	builder.setTicker("RenriVik disconnected - server too busy");
        	builder.setContentTitle("Disconnected: server too busy");
        	builder.setContentText("RenriVik will attempt to automatically reconnect in ~1 minute");
        }
        
        builder.setAutoCancel(true);

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), DISCONNECTED_NOTIF_ID, new Intent(), 0x08000000); // FLAG_UPDATE_CURRENT
        builder.setContentIntent(contentIntent);
                        
        int defaults = 0;
        
        if (prefs.playSounds().get()) {
            // A stored alert URI wins; an empty one falls back to the system default sound.
            String ringtone = prefs.alertUri().getOr("");
            if (ringtone.length() > 0) {
                builder.setSound(Uri.parse(ringtone));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // Vibration is left out while a video call is active.
        if (prefs.vibrate().get() && !app.videoManager.isCallActive()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaults);

        Notification notification = builder.build();
        notificationManager.notify(DISCONNECTED_NOTIF_ID, notification);
        
        int secondsToNextReconnect = 0;
        if (disconnectType == DisconnectType.POLICY_VIOLATION) {
        	// nextInt(120) yields 0 to 119, so the wait is 240 to 359 seconds.
        	secondsToNextReconnect = 240 + RandomUtils.nextInt(120); // 4 minutes to 6 minutes, randomly chosen
        } else if (disconnectType == DisconnectType.RESOURCE_CONSTRAINT) {
        	// nextInt(20) yields 0 to 19, giving 50 to 69 seconds.
        	secondsToNextReconnect = 50 + RandomUtils.nextInt(20); // 50 seconds to 70 seconds, randomly chosen
        }
        // Ignored if a ReconnectTask is already active, so an earlier countdown keeps its timing.
        reconnectAfterDelay(secondsToNextReconnect);
	}

	/**
	 * The three checks share one pattern: true only when the exception is an XMPPException
	 * carrying a stream error with the given code; null and other exception types give false.
	 */
	private boolean exceptionIsPolicyViolation(Exception exception) {
		boolean isPolicyViolation = false;
		
		if (exception != null && exception instanceof XMPPException) {
			XMPPException ex = (XMPPException) exception;

			if (ex.getStreamError() != null && "policy-violation".equals(ex.getStreamError().getCode())) {
				isPolicyViolation = true;
			}
		}
		
		return isPolicyViolation;
	}
	
	private boolean exceptionIsResourceConstraint(Exception exception) {
		boolean isResourceConstraint = false;
		
		if (exception != null && exception instanceof XMPPException) {
			XMPPException ex = (XMPPException) exception;

			if (ex.getStreamError() != null && "resource-constraint".equals(ex.getStreamError().getCode())) {
				isResourceConstraint = true;
			}
		}
		
		return isResourceConstraint;
	}
	
	private boolean exceptionIsPlanChange(Exception exception) {
		boolean isPlanChange = false;
		
		if (exception != null && exception instanceof XMPPException) {
			XMPPException ex = (XMPPException) exception;

			if (ex.getStreamError() != null && "plan-change".equals(ex.getStreamError().getCode())) {
				isPlanChange = true;
			}
		}
		
		return isPlanChange;
	}

	public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
		// Dropping the task means the next loss starts over at attempt zero with a fresh backoff
		// generator.
		reconnectTask = null;
		notificationManager.cancel(DISCONNECTED_NOTIF_ID);
	}

	public void onEventBackgroundThread(ManualDisconnectRequestedEvent event) {
		// The flag is set before disconnecting, so any pending reconnect step stops rather than
		// connecting again.
		waitingForManualDisconnect = true;
		app.sendRemoveDeviceIQ();
		disconnect(null, DisconnectType.MANUAL);
		notificationManager.cancel(DISCONNECTED_NOTIF_ID);
	}
	
	/**
	 * If a countdown is pending, it is cut to zero so the next scheduled run attempts at once.
	 * Otherwise the attempt runs right here on the event thread.
	 */
	public void onEventBackgroundThread(ImmediateReconnectRequestedEvent event) {
		if (reconnectTask == null) {
			reconnectTask = new ReconnectTask();
		}
		
		reconnectTask.executeNowish();
	}

	/**
	 * Counts consecutive connected minutes while the app is inactive. With maxIdleMinutes 5, ticks
	 * one to five raise the count to 5 and the sixth disconnects with TIMEOUT, about six minutes
	 * in; a value of 0 disconnects on the first inactive tick. The count resets when the app is
	 * active or after disconnecting, and holds while not connected.
	 */
	private class InactivityTask implements Runnable {
		private int _inactiveTicks;
		
		public void run() {
			if (stopped) {
				return;
			}
			
			// Stay-connected mode never idles out.
			if (prefs.stayConnected().get()) {
				return;
			}
			
			if (app.isAppActive()) {
				_inactiveTicks = 0;
			} else {
				int maxIdleMinutes = prefs.maxIdleMinutes().get();
				if (_inactiveTicks >= maxIdleMinutes && isConnected()) {
					Log.i("RenriVikApplication", "App is inactive for " + maxIdleMinutes + " - disconnecting...");
					disconnect(null, DisconnectType.TIMEOUT);
					_inactiveTicks = 0;
				} else if (isConnected()) {
					_inactiveTicks++;
				}
			}
		}		
	}

	/**
	 * Delays stopSelf by five seconds and lets a start in between call it off. schedule queues at
	 * most one run, cheatDeath marks a queued run as spent, and run then clears both flags without
	 * stopping. cheatDeath does nothing when no run is queued.
	 */
	private class StopSelfTask implements Runnable {
		private boolean extraLife = false;
		private boolean scheduled = false;
		
		public void cheatDeath() {
			if (scheduled) {
				extraLife = true;
			}
		}
		
		public synchronized void schedule() {
			if (!scheduled) {
				scheduled = true;
				timedExecutor.schedule(impendingDeath, 5, TimeUnit.SECONDS);				
			}
		}
		
		public void run() {
			scheduled = false;
			if (extraLife) {
				extraLife = false;
			} else {
				stopSelf();
			}
		}
		
	}
	
	/**
	 * Turns Smack connection callbacks into bus events so the handlers above react in one place;
	 * both close callbacks become XMPPConnectionLostEvent, carrying the exception only in the
	 * error case.
	 */
	private class RenriVikConnectionListener implements ConnectionListener  {
		public void connectionClosed() {
			app.eventBus.post(new XMPPConnectionLostEvent());
		}

		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "Connection closed on error", e);
			app.eventBus.post(new XMPPConnectionLostEvent(e));
		}

		public void reconnectingIn(int seconds) {
			ConnectProgressEvent event = new ConnectProgressEvent();
			event.setSecondsLeftToReconnect(seconds);
			app.eventBus.post(event);
		}

		public void reconnectionSuccessful() {
			app.eventBus.post(new XMPPConnectionEstablishedEvent(conn));
		}

		public void reconnectionFailed(Exception error) {
			app.eventBus.post(new XMPPConnectionFailedEvent(error, true));
		}
	}
	
	/**
	 * Every minute it checks the link. With no network it drops and reconnects at once; otherwise,
	 * when the app is active or stay-connected is on, it sends a ping and waits up to 20 seconds.
	 */
	private class PingTask implements Runnable {
		private Lock lock = new ReentrantLock();
		
		public void run() {
			try {
				// tryLock keeps a second run from overlapping one that is still waiting on its
				// reply.
				if (!lock.tryLock()) {
					Log.w(TAG, "Not pinging: couldn't obtain lock");
					return;
				} else if (stopped) {
					Log.w(TAG, "Not pinging: service stopped");
					return;
				} else if (!isConnected()) {
					Log.w(TAG, "Not pinging: not connected");
					return;
				} else if (!app.isNetworkAvailable() && !waitingForManualDisconnect) { // connected, but no network				
					Log.i(TAG, "Check ping - no network available and non-manual disconnect. Reconnecting...");				
					conn.disconnect();
					reconnect();
					return;
				} else if (!app.isAppActive() && !prefs.stayConnected().get()) {
					return;
				}
				PingIQ ping = new PingIQ();
				// The collector matches any ping packet or one with the sent ping's ID, so the
				// server's reply is caught.
				PacketCollector collector = conn.createPacketCollector(
						new OrFilter(new PacketTypeFilter(PingIQ.class), new PacketIDFilter(ping.getPacketID())));
				conn.sendPacket(ping);
				lastPingPacketSent = System.currentTimeMillis();
				
				Packet resultPacket = collector.nextResult(20000);
				collector.cancel();
				// A missing reply counts as failure only when nothing else arrived after the ping
				// was sent. If another packet updated lastPacketReceived during the 20 s wait, the
				// link is kept.
				if (resultPacket == null && lastPacketReceived < lastPingPacketSent) {
					if (!waitingForManualDisconnect) {
						Log.i(TAG, "Ping failed on non-manual disconnect. Reconnecting...");
						conn.disconnect();
						reconnect();
					} else {
						Log.i(TAG, "Ping failed. Manual disconnect. Doing nothing.");
					}
				} else {
					app.verifyAuthTokenFreshness();
				}
			} finally {
				try {
					// This also runs after an early return where tryLock failed; ReentrantLock
					// then throws IllegalMonitorStateException, which is caught here.
					lock.unlock();
				} catch (Throwable t) {
					Log.e(TAG, "Could not release ping lock", t);
				}
			}
		}
	}
	
	@Background
	/**
	 * Perform the connection in an async thread.
	 * 
	 * @param isReconnection True if this is a reconnection attempt
	 */
	void startConnection(boolean isReconnection) {
		// Shares doStartConnection with ReconnectTask.tryReconnect; the flag only changes how
		// failures are reported.
		doStartConnection(isReconnection);
	}

	/**
	 * Aborts the connection process if the connection was replaced in the meantime.
	 */
	private void throwIfConnectionChanged(RenriVikConnection connectionArg) {
		// This is an identity comparison. disconnect can set conn to null from another thread,
		// which also triggers the cancel.
		if (connectionArg != conn) {
			throw new CancellationException();
		}
	}

	/**
	 * Holding the service lock, it builds a fresh connection, posts ConnectStartedEvent, then
	 * XMPPConnectingEvent once the network is there, connects, logs in and posts
	 * XMPPConnectionEstablishedEvent. The failure paths shown post a failure or lost event, or
	 * disconnect, and return; CancellationException is passed on to the caller on purpose.
	 */
	private void doStartConnection(boolean isReconnection) {
		synchronized (ConnectionService.this) {
			// Rechecked under the lock because another path may have connected or stopped the
			// service since the caller checked.
			if (!readyToConnect()) {
				return;
			}
						
			DebugLog.d(TAG, "Starting connection process");
			
			// Initialize the connection, reporting errors if it fails
			initializeConnection();
			
			DebugLog.d(TAG, "Connection initialized");
			
			app.eventBus.post(new ConnectStartedEvent(isReconnection));
	
			if (!app.isNetworkAvailable()) {
				Log.i(TAG, "Connection failed: No network available");
				app.eventBus.post(new XMPPConnectionFailedEvent("There is no network connection available", isReconnection));
				return;
			}
			
			DebugLog.d(TAG, "Network is available");
			
			app.eventBus.post(new XMPPConnectingEvent());
			
			RenriVikConnectionListener connectionListener = new RenriVikConnectionListener();

			// Save the current connection instance.
			// If the current instance changes throughout the reconnection process, we'll need to stop mucking about to avoid a silly situation (aka problem).
			RenriVikConnection connectionToUse = conn;
			try {
				connectionToUse.connect();
				// The listener is added only after connect succeeds, so a failed connect posts no
				// lost event through it.
				connectionToUse.addConnectionListener(connectionListener); //Add the listener to watch for connect/disconnect
				
				throwIfConnectionChanged(connectionToUse);
			} catch (XMPPException e) {
				Log.e(TAG, "Failed to establish XMPP connection", e);
				app.eventBus.post(new XMPPConnectionFailedEvent(e.getMessage(), isReconnection));
				// During reconnection the failure event is enough, since ReconnectTask schedules
				// the next try itself.
				if (!isReconnection) {
					disconnect("Unable to connect to the server: " + e.getMessage(), DisconnectType.UNEXPECTED);
				}
				return;
			}
			try {
				connectionToUse.login(app.getEmail(), app.getPassword(), "Android-" + app.getDeviceId_2());
				throwIfConnectionChanged(connectionToUse);
				
				authenticated = true;
			} catch (AuthenticationException e) {
				if (e.getStreamError() != null && "policy-violation".equals(e.getStreamError().getCode())) {
					// Routes the lockout through the lost-event handler, which delays the
					// reconnect or disconnects with the lockout message.
					app.eventBus.post(new XMPPConnectionLostEvent(e));
				} else {
					disconnect(e.getMessage(), DisconnectType.BAD_CREDENTIALS);
				}
				return;
			} catch (CancellationException e) {
				// Rethrown so the generic catch below does not treat an aborted attempt as a
				// failed one.
				throw e;
			} catch (Exception e) {
				Log.e(TAG, "Failed to establish XMPP connection", e);
				app.eventBus.post(new XMPPConnectionFailedEvent(e.getMessage(), isReconnection));
				if (!isReconnection) {
					disconnect("Unable to connect to the server: " + e.getMessage(), DisconnectType.UNEXPECTED);
				} else {
					// Detached first so that closing this connection posts no lost event, which
					// would start another reconnect alongside ReconnectTask's own retry.
					connectionToUse.removeConnectionListener(connectionListener);
					connectionToUse.disconnect();
				}
				return;
			}
					
			// Records the time of every incoming packet for PingTask; no filter is given.
			conn.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					lastPacketReceived = System.currentTimeMillis();
				}}, null);
				
			app.eventBus.post(new XMPPConnectionEstablishedEvent(conn));
		}
	}

	@SuppressLint("NewApi")
	private void initializeConnection() {
		// These are global Smack settings in milliseconds: a 20 s reply timeout and a 2 min
		// keep-alive.
		SmackConfiguration.setPacketReplyTimeout(20000);
		SmackConfiguration.setKeepAliveInterval(120000);
		ConnectionConfiguration config =
			new ConnectionConfiguration(prefs.connectHost().get(), prefs.connectPort().get());
		config.setServiceName(prefs.chatHost().get());
		config.setNotMatchingDomainCheckEnabled(true);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(true);
		config.setSASLAuthenticationEnabled(false);
		config.setReconnectionAllowed(true);
		config.setSecurityMode(SecurityMode.enabled);
		config.setCompressionEnabled(false);
		config.setDebuggerEnabled(false);
		try {
			if (!Helpers.shouldIgnoreSSLErrors(prefs)) {
				// SSLContext.getDefault exists only from API level 9, so older devices use the
				// default socket factory instead.
				if (android.os.Build.VERSION.SDK_INT < 9) {
					config.setSocketFactory(SSLSocketFactory.getDefault());
				} else {
					config.setSocketFactory(SSLContext.getDefault().getSocketFactory());
				}
			} else {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { new TerriblyInsecureTrustManager(prefs.connectHost().get()) }, new SecureRandom());
				config.setCustomSSLContext(ctx);
				config.setSocketFactory(ctx.getSocketFactory());
			}
		} catch (NoSuchAlgorithmException e) {
			Log.wtf(TAG, "Doesn't support TLS, apparently", e);
			throw new RuntimeException(e);
		} catch (KeyManagementException e) {
			Log.wtf(TAG, "Super weird SSLContext action", e);
			throw new RuntimeException(e);
		} 
		
		if (conn != null) {
			// The previous connection is closed before it is replaced.
			conn.disconnect();
		}
		conn = new RenriVikConnection(config);
		conn.setRosterStorage(app.rosterStorage);
		
		authenticated = false;
	}

	private boolean isConnected() {
		return conn != null && conn.isConnected();
	}

	private void reconnect() {
		// A zero delay means the task's first run goes straight to an attempt without any progress
		// events.
		reconnectAfterDelay(0);
	}

	/**
	 * Starts a new ReconnectTask only when none is active; otherwise the request and its delay are
	 * dropped. The first run is queued with no wait and then counts down.
	 */
	private void reconnectAfterDelay(int delaySeconds) {
		if (reconnectTask == null || !reconnectTask.isActive()) {
			reconnectTask = new ReconnectTask();
			reconnectTask.remainingSeconds = delaySeconds;
			reconnectTask.scheduleNextExecution(0);
		}
	}
	
	/**
	 * remainingSeconds is a countdown: each run with a positive value posts it as progress,
	 * decrements it and runs again a second later, and at zero it attempts. For example, a delay
	 * of 3 posts 3, 2 and 1 and tries after about three seconds. After a failed attempt the next
	 * delay comes from a generator built with the 10 and 180 second constants.
	 */
	private class ReconnectTask implements Runnable {
		private boolean reconnecting, executionPending, running;
		private int attempts = 0;
		public int remainingSeconds = 0;
		private BackoffDelayGenerator delayGenerator = new BackoffDelayGenerator(MIN_RECONNECT_DELAY_SECONDS, MAX_RECONNECT_DELAY_SECONDS);
		
		public void executeNowish() {
			if (executionPending) {
				remainingSeconds = 0;
			} else {
				tryReconnect();
			}
		}
		
		public void scheduleNextExecution() {
			scheduleNextExecution(1);
		}
		
		public void scheduleNextExecution(long delay) {
			executionPending = true;
			reconnectExecutor.schedule(this, delay, TimeUnit.SECONDS);
		}
		
		/**
		 * Covers a queued run, a run in progress and an attempt in progress, including one started
		 * by executeNowish.
		 */
		public boolean isActive() {
			return reconnecting || executionPending || running;
		}

		public void run() {
			running = true;
			executionPending = false;

			// The reconnecting check keeps a run from acting while an attempt is in progress. In
			// that case, or when no longer ready, the countdown ends here without rescheduling.
			if (readyToConnect() && !reconnecting) {
				if (remainingSeconds > 0) {
					ConnectProgressEvent event = new ConnectProgressEvent();
					event.setSecondsLeftToReconnect(remainingSeconds);
					app.eventBus.post(event);
					remainingSeconds--;
					scheduleNextExecution();
					running = false;
				} else {
					tryReconnect();
					running = false;
				}
			} else {
				running = false;
			}
		}
		
		private void tryReconnect() {
			Log.d(TAG, "Trying to reconnect");
			reconnecting = true;
			try {
				if (readyToConnect()) {
					attempts++;
					doStartConnection(true);
				}
			} catch (CancellationException e) {
				// We aborted because the connection at the beginning of the process doesn't match the one we have now.
				return;
			} catch (Exception e) {
				Log.e(TAG, "Reconnect failed", e);
				if (conn == null) {
					return;
				} else if (conn.isConnected()) {
					conn.disconnect();
				}
			}
			
			// Attempts 1 to 20 each schedule another try. After the 21st fails, the task keeps
			// going only in stay-connected mode and otherwise disconnects. Nothing is scheduled
			// once connected, stopped or waiting for a manual disconnect.
			if (readyToConnect() && attempts <= 20) {
				remainingSeconds = delayGenerator.getNextDelay();
				DebugLog.d(TAG, "Did not connect, trying again in %d sec", remainingSeconds);
				scheduleNextExecution();
			} else if (readyToConnect() && attempts > 20) {
				if (prefs.stayConnected().get()) {
					// in stay connected mode, we will never give up
					remainingSeconds = delayGenerator.getNextDelay();
					scheduleNextExecution();
				} else {
					disconnect("Unable to reconnect after 20 attempts", DisconnectType.MANUAL);
				}
			}
			
			reconnecting = false;
		}
	}
	
	private boolean readyToConnect() {
		// Ready means not stopped, no manual disconnect pending, and no live connection; a null
		// conn counts as ready.
		return !stopped && !waitingForManualDisconnect && (conn == null || !conn.isConnected()); 
	}
		
	/**
	 * Ends the session and the service: it closes the connection off the calling thread and, for
	 * types where usesReconnect is false, clears the pending chat and also the stored password
	 * unless saving is on. It then posts DisconnectedEvent with the message and calls stopSelf. It
	 * does nothing once stopped.
	 */
	private void disconnect(String message, DisconnectType disconnectType) {
		if (stopped) {
			return;
		}
		
		// stop everything
		if (conn != null) {
			asyncDisconnect(conn);
			// Nulled at once so readyToConnect and isConnected see no connection even before the
			// close finishes.
			conn = null;
		}
		
		if (!disconnectType.usesReconnect()) {
			app.clearPendingChatJid();
		}
		
		// Clear password if we aren't saving it and we're really disconnecting
		if (!disconnectType.usesReconnect() && !prefs.savePassword().get()) {
			prefs.pw().remove();
		}

		app.eventBus.post(new DisconnectedEvent(message, disconnectType));
		stopSelf();
	}

	/**
	 * Runs on a background thread through the annotation, so callers on event or timer threads
	 * don't wait for the close.
	 */
	@Background
	void asyncDisconnect(RenriVikConnection connection) {
		connection.disconnect();		
	}
}
