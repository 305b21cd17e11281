/*
 * Runs video calls on top of the AddLive SDK: it starts the SDK for the session's app id, fetches
 * per-jid connection credentials over XMPP, connects to and leaves a media scope, and publishes
 * local audio and video. Every SDK callback and user action follows one pattern: copy
 * currentState, mutate it, then pass the old copy to processStateChange, which keeps the
 * paused-activity snapshot current and hands a copy of the new state to the single IVideoListener.
 * The order is initializeAddLive, then the asynchronous init callback (which registers this bean
 * on the event bus and calls init), then credentials, connectToJid, onConnected and finally
 * publishing. The pending-jid fields carry a connect across the asynchronous gaps of a credential
 * fetch or a disconnect. A broadcast receiver watches headset and Bluetooth audio connections to
 * pick the audio output.
 */
package com.renrivik.video;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.TextureView;

import com.addlive.platform.ADL;
import com.addlive.platform.DeviceSupportLevel;
import com.addlive.platform.InitProgressChangedEvent;
import com.addlive.platform.InitState;
import com.addlive.platform.InitStateChangedEvent;
import com.addlive.platform.PlatformInitListener;
import com.addlive.platform.PlatformInitOptions;
import com.addlive.service.AuthDetails;
import com.addlive.service.ConnectionDescriptor;
import com.addlive.service.Device;
import com.addlive.service.MediaConnection;
import com.addlive.service.MediaType;
import com.addlive.service.Responder;
import com.addlive.service.ResponderAdapter;
import com.addlive.service.VideoStreamDescriptor;
import com.addlive.service.listener.AddLiveServiceListener;
import com.addlive.service.listener.AddLiveServiceListenerAdapter;
import com.addlive.service.listener.ConnectionLostEvent;
import com.addlive.service.listener.MediaConnTypeChangedEvent;
import com.addlive.service.listener.MediaIssueEvent;
import com.addlive.service.listener.MediaStatsEvent;
import com.addlive.service.listener.MessageEvent;
import com.addlive.service.listener.SessionReconnectedEvent;
import com.addlive.service.listener.UserStateChangedEvent;
import com.addlive.service.listener.VideoFrameSizeChangedEvent;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.events.DeferredEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.events.VideoCaptureDevicesFoundEvent;
import com.renrivik.events.VideoFeatureSetEvent;
import com.renrivik.events.VideoRequestFailedEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.events.VideoSupportDeterminedEvent;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.extensions.VideoIQ;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.User;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.util.DebugLog;
import com.renrivik.video.IVideoListener.AudioOutput;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.CapsExtension;

@EBean(scope = EBean.Scope.Singleton)
public class VideoManager {
	private static final String TAG = "VideoManager";

	/**
	 * Injected by AndroidAnnotations when the singleton bean is built; nothing in this class
	 * assigns them.
	 */
	@SystemService AudioManager audioManager;
	@RootContext RenriVikApplication app;
	@Pref RenriVikPrefs_ prefs;
	@Bean RenriVikXmppService api;
	@Bean AccountFeatureManager features;
	@Bean UserRepository userRepository;
	/**
	 * Created and registered once by init() and cleared by onDestroy, so the receiver is never
	 * registered twice.
	 */
	private BroadcastHandler broadcastReceiver = null;
	/**
	 * Mutated in place by user actions and SDK callbacks; listeners only ever receive copies of
	 * it.
	 */
	private VideoState currentState = new VideoState();
	/**
	 * Snapshot written on pause, on every state change while paused, on connection loss and on
	 * deinitialization; restoreState copies it back into currentState.
	 */
	private VideoState savedState = null;

	/**
	 * Last headset-plug state; setUseSpeakerphone uses it only when Bluetooth is off and the
	 * speaker was not requested.
	 */
	private boolean hasHeadphones = false;
	/**
	 * Set only when the SDK reports INITIALIZED and the device is not NOT_FUNCTIONAL, and cleared
	 * by deinitializeAddLive.
	 */
	private boolean adlInitialized = false;
	/**
	 * Set just before ADL.init; together with adlInitialized it keeps
	 * videoSystemReadyForInitialization from allowing a second initialization.
	 */
	private boolean adlInitializing = false;
	/**
	 * True while an audio/video-class Bluetooth device is ACL-connected; it overrides every other
	 * audio output choice.
	 */
	private boolean bluetoothOn = false;

	/**
	 * Length of the reconnect window: 25 seconds becomes 25000 ms added to SystemClock uptime in
	 * onAdlConnLost.
	 */
	private static final int MAX_RECONNECT_WAIT_SEC = 25;
	/**
	 * Upper bounds on the outgoing stream set in connectToJid, 480 wide by 640 high (portrait).
	 */
	private static final int MAX_BROADCAST_WIDTH = 480;
	private static final int MAX_BROADCAST_HEIGHT = 640;
	/**
	 * Long.MAX_VALUE means no deadline; it is reset for each new call request and set when the
	 * first reconnect attempt begins.
	 */
	private long reconnectExpiration = Long.MAX_VALUE;

	private boolean isVideoFeatureEnabled = false;
	/**
	 * App id that ADL.init was last called with, or null after deinitialization; initializeAddLive
	 * compares against it to skip repeated initialization.
	 */
	private Long initializedAppId;
	private boolean activityPaused;

	/**
	 * Key 0L is the local user, created by init(); remote users are keyed by their AddLive user
	 * id. The 0L entry must exist before setLocalVideoSink or getLocalVideoSinkId runs.
	 */
	private Map<Long, VideoUser> userMap = new HashMap<Long, VideoUser>();
	/**
	 * Credentials per jid built from the VideoIQ reply; an entry is reused until the expiry check
	 * in connectToJid rejects it.
	 */
	private Map<String, ConnectionDescriptor> connDescriptorsMap = new HashMap<String, ConnectionDescriptor>();
	/**
	 * Scope of the latest connect attempt; disconnect falls back to it while currentState has no
	 * scope id yet, for example while still connecting.
	 */
	private String lastScopeId;
	/**
	 * Jid that connectToJid could not connect for lack of fresh credentials;
	 * getCredentialsAndConnect connects it once any credential reply arrives.
	 */
	private String jidPendingCredentials;
	/**
	 * Jid to connect once the current scope is left; onDisconnected picks it up.
	 */
	private String jidPendingDisconnect;
	/**
	 * Jid of the most recent connect attempt; used for the hang-up message, for credential refresh
	 * on reconnect and for the name in publish errors.
	 */
	private String lastScopeJid;

	/**
	 * Credentials count as stale this many seconds before they actually expire (see connectToJid).
	 */
	private static final int AUTH_EXPIRATION_SKEW = 30; // seconds
	/**
	 * Filled in initializeAddLive from resource entries of the form "code|text"; handleError falls
	 * back to the raw SDK message when a code has no entry.
	 */
	private static final SparseArray<String> addliveErrorMessages = new SparseArray<String>();

	/**
	 * Capture device last confirmed by the SDK; used to skip redundant setVideoCaptureDevice
	 * calls.
	 */
	private Device activeCaptureDevice;
	/**
	 * Jid of the call most recently announced by a STARTED VideoCallEvent; cleared by a
	 * call-ending event for the same jid.
	 */
	private String _currentVideoJid;

	private IVideoListener listener;
	private IVideoListener.AudioOutput currentAudioOutput = AudioOutput.SPEAKER;

	/**
	 * Requested publish state while not yet connected; onConnected applies both flags once the
	 * scope is joined.
	 */
	private boolean shouldPublishAudio;
	private boolean shouldPublishVideo;
	/**
	 * Whether a do-not-disturb presence was pushed for a call and still has to be popped when that
	 * call ends.
	 */
	boolean vidPresenceOnStack;

	/**
	 * Set by endActiveCall and cleared by a new call request; while true, a connect that completes
	 * late or any user event makes the manager leave the scope.
	 */
	private boolean isCallDead;

	/**
	 * Set when the native libraries fail to link for a reason other than an undersized binary; it
	 * forces NOT_FUNCTIONAL support.
	 */
	private boolean isCorruptedUpdate;

	/**
	 * NOT_SUPPORTED still counts as supported here; only NOT_FUNCTIONAL returns false.
	 */
	public boolean isAddLiveSupported() {
		return getVideoSupportLevel() != DeviceSupportLevel.NOT_FUNCTIONAL;
	}

	public DeviceSupportLevel getVideoSupportLevel() {
		// The stored enum name defaults to NOT_SUPPORTED when support was never determined, and a
		// corrupted update overrides whatever is stored.
		return isCorruptedUpdate ? DeviceSupportLevel.NOT_FUNCTIONAL : 
			DeviceSupportLevel.valueOf(prefs.videoSupport().getOr("NOT_SUPPORTED"));
	}

	/**
	 * Initialize the addlive video system with the session's AddLive app id.
	 */
	@Background
	public void initializeVideoSystem(RenriVikSession currentSession) {
		// A null session is ignored; otherwise the work runs on an AndroidAnnotations background
		// thread.
		if (currentSession != null) {
			initializeAddLive(currentSession.getAddLiveAppId());
		}
	}

	public void setVideoSupport(DeviceSupportLevel videoSupport) {
		// Persisted first so that getVideoSupportLevel already returns the new value when
		// subscribers of the event query it.
		prefs.videoSupport().put(videoSupport.name());
		new VideoSupportDeterminedEvent(videoSupport).post();
	}

	/**
	 * Is the video system initialized? The addlive SDK is ready for use.
	 */
	public boolean isVideoSystemInitialized() {
		return adlInitialized;
	}

	/**
	 * Have we received all system data needed for AddLive initialization.
	 */
	public boolean videoSystemReadyForInitialization() {
		// Ready only when neither initialized nor initializing and the current session already
		// carries an AddLive app id.
		return !adlInitialized && !adlInitializing && app != null
				&& app.getCurrentSession() != null && app.getCurrentSession().getAddLiveAppId() != null;
	}

	public boolean isVideoFeatureEnabled() {
		return isVideoFeatureEnabled;
	}

	public void setVideoFeatureEnabled(boolean isVideoFeatureEnabled) {
		// Disabling the feature during an active or connecting call ends it and sends a hang-up to
		// the other side.
		this.isVideoFeatureEnabled = isVideoFeatureEnabled;
		if (isCallActive() && !isVideoFeatureEnabled) {
			endActiveCall(true);
		}
		new VideoFeatureSetEvent().post();
	}

	public boolean isCallActive() {
		// A connecting call counts as active, so a new request or a feature switch-off also
		// cancels a connection in progress.
		return getCurrentState() != null && (getCurrentState().isConnected() || getCurrentState().isConnecting());
	}

	public boolean isCallActiveForJid(String jid) {
		// StringUtils.equals is null-safe, so a null jid matches only while no call jid is
		// recorded.
		return isCallActive() && StringUtils.equals(_currentVideoJid, jid);
	}

	public boolean willPublishAudio() {
		VideoState state = getCurrentState();
		// Once connected this reports what the SDK confirmed; before that it reports the requested
		// flag.
		return state != null && state.isConnected() ? state.isAudioPublished() : shouldPublishAudio;
	}

	public boolean willPublishVideo() {
		VideoState state = getCurrentState();
		return state != null && state.isConnected() ? state.isVideoPublished() : shouldPublishVideo;
	}

	public void onEventBackgroundThread(StartupIQReceivedEvent event) {
		// Recomputed whenever the startup IQ arrives, which may end an active call if the account
		// lost the video feature.
		setVideoFeatureEnabled(features.hasFeature(AccountFeatureManager.AccountFeature.VIDEO));
	}

	/**
	 * Delivered on the event bus's background thread, which lets getCredentialsAndConnect block on
	 * the network.
	 */
	public void onEventBackgroundThread(VideoRequestedEvent request) {
		if (isVideoFeatureEnabled) {
			DebugLog.v(TAG, "VideoRequestedEvent being handled.");

			// Only a few cases where we're allowed to end a current call when a request comes in.
			if (VideoRequestedEvent.RequestType.RESUME_CALL.equals(request.getRequestType())) {
				// We're simply here to resume current call because we've navigated back to it.
				DebugLog.v(TAG, "Received request for current call: %s", request.getJid());
			} else {
				// End current call in favor of the new one.
				if (isCallActive()) {
					DebugLog.v(TAG, "Ending previous call (%s) so we can start new call %s", _currentVideoJid, request.getJid());
					endActiveCall(true);
				}

				// Cleared for the new call so that onConnected does not immediately leave the new
				// scope.
				isCallDead = false;
				DebugLog.v(TAG, "Received video request: %s", request);
				String jid = request.getJid();
				// A new call starts with no reconnect deadline.
				reconnectExpiration = Long.MAX_VALUE;

				// A request without a media set publishes both audio and video; otherwise each
				// medium is published only if listed.
				shouldPublishAudio = request.getMedia() == null || request.getMedia().contains(VideoMedium.AUDIO);
				shouldPublishVideo = request.getMedia() == null || request.getMedia().contains(VideoMedium.VIDEO);

				// This stores credentials for the jid but connects only if some jid is waiting in
				// jidPendingCredentials; otherwise a later connectToJid finds the fresh
				// credentials.
				getCredentialsAndConnect(jid);
			}
		}
	}

	private void getCredentialsAndConnect(String jid) {
		// Get connection creds and order the client to connect.
		VideoIQ requestIQ = new VideoIQ(jid);
		// The collector is created before sending so that a reply arriving quickly cannot be
		// missed.
		PacketCollector packetCollector = api.createPacketCollector(new PacketIDFilter(requestIQ.getPacketID()));
		DebugLog.v(TAG, "Sending video auth request for jid: %s", jid);
		api.sendPacket(requestIQ);
		// Blocks the calling thread for up to 10000 ms and yields null on timeout; the reply is
		// expected to parse as a VideoIQ.
		VideoIQ iqResponse = (VideoIQ) packetCollector.nextResult(10000);
		// Cancelled in both outcomes so the collector stops queueing packets.
		packetCollector.cancel();

		if (iqResponse == null) {
			DebugLog.v(TAG, "Failed to get video auth");
			new VideoRequestFailedEvent(jid).post();
		} else {
			DebugLog.v(TAG, "Got video auth: %s", iqResponse);
			AuthDetails authDetails = new AuthDetails();
			authDetails.setExpires(iqResponse.getExpires());
			authDetails.setSalt(iqResponse.getSalt());
			authDetails.setSignature(iqResponse.getSignature());
			authDetails.setUserId(iqResponse.getUserId());

			ConnectionDescriptor connDesc = new com.addlive.service.ConnectionDescriptor();
			connDesc.setScopeId(iqResponse.getScopeId());
			connDesc.setAuthDetails(authDetails);

			// Replaces any earlier descriptor for the jid, so a refresh after credential expiry
			// overwrites the stale one.
			connDescriptorsMap.put(jid, connDesc);

			// Connects the jid that was waiting, which after a refresh is the jid just fetched but
			// may otherwise be a different one.
			if (jidPendingCredentials != null) {
				connectToJid(jidPendingCredentials);
			}
		}
	}

	public void endActiveCall(boolean sendHangUpMessage) {
		// The SDK disconnect runs only for a connected or connecting call, but the hang-up and the
		// STOPPED event are sent regardless.
		if (isCallActive()) {
			disconnect();
		}
		String jid = lastScopeJid;
		if (sendHangUpMessage) {
			sendHangUpMessage(jid);
		}

		// The STOPPED event is not posted directly but handed to a DeferredEvent tied to
		// FullyConnectedEvent.
		new DeferredEvent<>(FullyConnectedEvent.class, 
				new VideoCallEvent(VideoCallEvent.Type.STOPPED, jid)).post();
		// Set last so that a connect finishing after this point, or a later user event, leaves the
		// scope.
		isCallDead = true;
	}

	public void sendHangUpMessage(String jid) {
		// A chat message carrying only the hang-up extension, sent to the given jid.
		Message message = new Message(jid, Message.Type.chat);
		message.addExtension(VideoExtension.createHangupAction());
		api.sendPacket(message);
	}

	/**
	 * Send a start call message to the other parties.
	 * 
	 * Since this is a blocking call in the receipient state, we need to make
	 * sure it's not on the main thread.
	 * 
	 * @param isCaller If we're the initial caller in the response thread. 
	 * @param isDirectCallResponse If we're responding to a direct call (one-on-one). 
	 */
	@Background
	public void sendCallInitiationMessage(String jid, EnumSet<VideoMedium> media, boolean isCaller,
			boolean isDirectCallResponse) {
		// Does nothing while the video feature is disabled.
		if (isVideoFeatureEnabled()) {
			Message message = new Message(jid, Message.Type.chat);

			// Accepting a one-on-one call waits up to 25 s for a reply with the same packet id; an
			// error reply posts LEFT, while a timeout or a normal reply posts nothing.
			if (!isCaller && isDirectCallResponse) {
				message.addExtension(VideoExtension.createAcceptAction(media));
				PacketCollector collector = api.createPacketCollector(new PacketIDFilter(message.getPacketID()));
				api.sendPacket(message);
				Message result = (Message) collector
						.nextResult(25000L);
				collector.cancel();
				if (result != null) {
					if (result.getError() != null) {
						new VideoCallEvent(VideoCallEvent.Type.LEFT, jid).post();
					}
				}
			} else {
				// A caller, or a responder in a group call, sends the call action without waiting
				// for a reply.
				message.addExtension(VideoExtension.createCallAction(media));
				api.sendPacket(message);
			}
		}
	}

	public void setListener(IVideoListener listener) {
		this.listener = listener;
	}

	public VideoState getCurrentState() {
		return currentState;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void init() {
		// Guarded by the initialized flag in currentState, which deinitializeAddLive clears so
		// that init runs again after the next SDK initialization.
		if (currentState.isInitialized()) {
			DebugLog.w(TAG, "Already initialized or Android SDK < 14");
		} else {
			DebugLog.v(TAG, "Initializing video manager");

			// Creates the local-user entry (key 0L) with no sinks yet, which every local-sink
			// accessor depends on.
			userMap.put(0L, new VideoUser(null, null, true));

			// Register a receiver to listen for headset and bluetooth intents
			if (broadcastReceiver == null) {
				broadcastReceiver = new BroadcastHandler();

				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

				// Registered on the application context, so it lives until onDestroy rather than
				// with any activity.
				app.registerReceiver(broadcastReceiver, filter);
			}

			// Routes every SDK service event through getADLListener; the registration result is
			// ignored by the ResponderAdapter.
			ADL.getService().addServiceListener(new ResponderAdapter<Void>(),
					getADLListener());

			currentState.setInitialized(true);
		}
	}

	public void onDestroy() {
		// Unregistered first so that no bus events arrive while the SDK is being torn down.
		Event.eventBus.unregister(this);

		if (broadcastReceiver != null) {
			try {
				// Android throws IllegalArgumentException for a receiver that is not registered;
				// that case is logged and otherwise ignored.
				app.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				DebugLog.e(TAG, "Error unregister broadcastReceiver.", e);
			}
			broadcastReceiver = null;
		}
		// Release is skipped when initialization ended in ERROR.
		if (ADL.getInitState() != InitState.ERROR) {
			deinitializeAddLive();
		} else {
			DebugLog.d(TAG, " Did not call deinit as ADL was in an error state.");
		}
		currentState.reset();
	}

	public void pause() {
		// Snapshot taken before pausing video, so it records the published state the activity had
		// when it went away.
		savedState = new VideoState(currentState);
		activityPaused = true;
		if (currentState.isInitialized()) {
			// Only live published video is paused; pauseVideo marks it PAUSED rather than
			// unpublished.
			if (currentState.isConnected() && currentState.isVideoPublished()) {
				pauseVideo();
			}
			// The local preview is stopped and its sink cleared only on success, which lets
			// startLocalVideo start it again after resume.
			if (StringUtils.isNotBlank(getLocalVideoSinkId())) {
				DebugLog.v(TAG, "Stopping local video on pause");
				ADL.getService().stopLocalVideo(new Responder<Void>() {
					@Override
					public void resultHandler(Void result) {
						DebugLog.v(TAG, "Stopped local video");
						setLocalVideoSink("");
					}

					@Override
					public void errHandler(int errCode, String errMessage) {
						Log.e(TAG, "Failed to stop local video");
					}
				});
			}
		}
	}

	public void restoreState() {
		if (savedState != null) {
			// Copied so that later changes to currentState do not alter the saved snapshot; with
			// nothing saved, only the paused flag changes.
			currentState = new VideoState(savedState);
			savedState = null;
		}
		activityPaused = false;
	}

	public void saveStateIfPaused() {
		// Called from processStateChange, so while paused the snapshot follows every state change
		// instead of freezing at the pause moment.
		if (activityPaused) {
			savedState = new VideoState(currentState);
		}
	}

	@Background
	public void setVideoCaptureDeviceAndStartLocal(final Device device, final TextureView localVideoView) {
		// Same device as already confirmed: no SDK call is needed, so the preview starts at once.
		if (activeCaptureDevice != null && activeCaptureDevice.getId().equals(device.getId())) {
			DebugLog.v(TAG, "Capture device already set to %s", device.getLabel());
			startLocalVideo(localVideoView);
		} else {
			DebugLog.v(TAG, "Setting capture device to %s", device.getLabel());
			// The preview starts only after the SDK confirms the device; on error nothing is
			// started.
			doSetVideoCaptureDevice(device, new Responder<Void>() {
				@Override
				public void errHandler(int errCode, final String errMessage) {
					Log.e(TAG, "Couldn't set video capture device: " + errMessage);
				}

				@Override
				public void resultHandler(Void arg0) {
					DebugLog.v(TAG, "Set video capture device: %s", device);
					activeCaptureDevice = device;
					startLocalVideo(localVideoView);
				}
			});
		}
	}

	@Background
	public void setVideoCaptureDevice(final Device device) {
		DebugLog.v(TAG, "Trying to set video capture device: %s", device);
		// If the device is already active, doSetVideoCaptureDevice skips the SDK call and neither
		// handler runs.
		doSetVideoCaptureDevice(device, new Responder<Void>() {
			@Override
			public void errHandler(int errCode, final String errMessage) {
				Log.e(TAG, "Couldn't set video capture device: " + errMessage);
			}

			@Override
			public void resultHandler(Void arg0) {
				DebugLog.v(TAG, "Set video capture device: %s", device);
				activeCaptureDevice = device;
			}
		});
	}

	private void doSetVideoCaptureDevice(Device device, Responder<Void> responder) {
		String deviceId = device.getId();
		// Calls the SDK only for a different device, so the responder may never be invoked.
		if (activeCaptureDevice == null || !activeCaptureDevice.getId().equals(deviceId)) {
			ADL.getService().setVideoCaptureDevice(responder, deviceId);
		}
	}

	@Background
	public void startLocalVideo(final TextureView localVideoView) {
		// Public entry point allowing one stop-and-retry on a start failure.
		startLocalVideo(localVideoView, true);
	}

	private void startLocalVideo(final TextureView localVideoView, final boolean retryOnFail) {
		// A non-blank local sink means a preview is already running; it must be cleared, as pause
		// does, before a new start goes through.
		if (StringUtils.isNotBlank(getLocalVideoSinkId())) {
			DebugLog.v(TAG, "Don't start local vid because we already have a local video sink: %s",
					getLocalVideoSinkId());
		} else {
			DebugLog.v(TAG, "Starting local video with retry: %s", retryOnFail);
			ADL.getService().startLocalVideo(new Responder<String>() {
				@Override
				public void resultHandler(String videoSinkId) {
					DebugLog.v(TAG, "Started local video: %s", videoSinkId);
					setLocalVideoSink(videoSinkId);
				}

				@Override
				public void errHandler(final int errCode, final String errMessage) {
					// On error 1010 with retry allowed, the preview is stopped, its sink cleared,
					// and the start retried once with retry disabled, so there are at most two
					// attempts.
					if (errCode == 1010 && retryOnFail) {
						DebugLog.v(TAG, "Stopping local video due to start error");
						ADL.getService().stopLocalVideo(new Responder<Void>() {
							@Override
							public void errHandler(final int errCode2, final String errMessage2) {
								Log.e(TAG, "Failed to stop local video. ("+errCode2+") "+errMessage2);
							}

							@Override
							public void resultHandler(Void arg0) {
								setLocalVideoSink("");
								startLocalVideo(localVideoView, false);
							}
						});
					} else {
						Log.e(TAG, "Failed to start local video. ("+errCode+") "+errMessage);
					}
				}
			}, localVideoView);
		}
	}

	private void setLocalVideoSink(String videoSinkId) {
		// The local sink is kept both in the 0L user entry and in currentState; this requires
		// init() to have run.
		userMap.get(0L).videoSinkId = videoSinkId;
		currentState.setLocalVideoSink(videoSinkId);
	}

	public String getLocalVideoSinkId() {
		return userMap.get(0L).videoSinkId;
	}

	/**
	 * Synchronized with deinitializeAddLive; calling again with the same app id does nothing, and
	 * a different id releases the SDK first.
	 */
	public synchronized void initializeAddLive(Long appId) {
		if (!ObjectUtils.equals(appId, initializedAppId)) {
			if (initializedAppId != null) {
				deinitializeAddLive();
			}

			// Each entry must be a number and text separated by '|'; for example "12|text" maps 12
			// to "text".
			String[] errorEntries = app.getResources().getStringArray(R.array.addliveErrors);
			for (String s : errorEntries) {
				String[] strings = StringUtils.split(s, '|');
				addliveErrorMessages.put(Integer.valueOf(strings[0]), strings[1]);
			}

			// Set before ADL.init because the init-state callback arrives later and clears it only
			// on success.
			adlInitializing = true;
			PlatformInitListener listener = new PlatformInitListener() {
				@Override
				public void onInitStateChanged(InitStateChangedEvent e) {
					onAdlInitStateChanged(e);
				}

				@Override
				public void onInitProgressChanged(InitProgressChangedEvent arg0) {
					// irrelevant
				}
			};

			PlatformInitOptions initOptions = new PlatformInitOptions();
			// The SDK is given the root of external storage as its storage directory.
			String storageDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			initOptions.setStorageDir(storageDir);
			initOptions.setApplicationId(appId);
			// Several resolver endpoints are passed as one '|'-separated string.
			initOptions
					.setStreamerEndpointResolver("https://cnc.addlive.com/resolve_streamer.do"
							+ "|https://cnc2.addlive.com/resolve_streamer.do"
							+ "|https://cnc3.addlive.com/resolve_streamer.do");

			Log.d(TAG, "Initializing the AddLive SDK");
			try {
				// A native link failure whose message says the binary is too small to be an ELF
				// executable marks the device NOT_FUNCTIONAL; any other link failure is treated as
				// a corrupted update.
				ADL.init(listener, initOptions, app);
			} catch (UnsatisfiedLinkError e) {
				if (e.getMessage().contains("is too small to be an ELF executable")) {
					Log.e(TAG,
							"Sneaky ROM is trying to claim a high API level on a crappy armv6 device", e);
					setVideoSupport(DeviceSupportLevel.NOT_FUNCTIONAL);
				} else {
					Log.e(TAG, "Corrupt update detected", e);
					markCorruptedUpdate();
				}
			}
			// Recorded even when ADL.init threw, so a later call with the same app id does not
			// retry.
			initializedAppId = appId;
		}
	}

	@UiThread
	public void markCorruptedUpdate() {
		// Runs on the UI thread through AndroidAnnotations; the event is posted before the flag is
		// set.
		new RenriVikApplication.CorruptedUpdateEvent().post();
		this.isCorruptedUpdate = true;
	}

	public synchronized void deinitializeAddLive() {
		// The finally block resets every flag even if release throws, so the next
		// initializeAddLive starts from scratch.
		try {
			ADL.release();
		} catch (final Exception ex) {
			Log.e(TAG, "Failed to release AddLive during deinitialization", ex);
		} finally {
			currentState.setInitialized(false);
			// Keeps the state object that was current at release time as the saved snapshot.
			savedState = currentState;
			adlInitializing = false;
			adlInitialized = false;
			initializedAppId = null;
		}
	}

	private void onAdlInitStateChanged(final InitStateChangedEvent e) {
		// Any state other than INITIALIZED is treated as failure and marks the device
		// NOT_FUNCTIONAL.
		if (e.getState() == InitState.INITIALIZED) {
			onAdlInitialized();
		} else {
			onAdlInitError(e);
			setVideoSupport(DeviceSupportLevel.NOT_FUNCTIONAL);
		}

		// Bus registration happens only here, once, so call requests and startup events are
		// handled only after the SDK has reported; sticky registration also delivers the latest
		// sticky events.
		if (!Event.eventBus.isRegistered(this)) {
			Event.eventBus.registerSticky(this);
		}
	}

	private void onAdlInitialized() {
		Log.d(TAG, "AddLive SDK initialized");
		final DeviceSupportLevel videoSupport = determineVideoSupport();
		// A NOT_FUNCTIONAL device leaves adlInitialized false and gets no service listener or
		// receiver.
		if (videoSupport == DeviceSupportLevel.NOT_FUNCTIONAL) {
			Log.w(TAG, "This device doesn't support video");
			setVideoSupport(videoSupport);
		} else {
			// The version is only logged.
			ADL.getService().getVersion(new Responder<String>() {
				@Override
				public void resultHandler(String version) {
					DebugLog.d(TAG, "AddLive SDK version: %s", version);
				}

				@Override
				public void errHandler(int errCode, String errMessage) {
					Log.e(TAG, "Failed to get version string. " + errMessage);
				}
			});

			// Flags are set before init() and before the support event, so subscribers already see
			// the system as initialized.
			adlInitialized = true;
			adlInitializing = false;
			init();
			setVideoSupport(videoSupport);
			
			// The capture device list is posted on the bus for a UI to choose from; on error
			// nothing is posted.
			ADL.getService().getVideoCaptureDeviceNames(new Responder<List<Device>>() {
				@Override
				public void resultHandler(List<Device> devices) {
					DebugLog.d(TAG, "Got video capture devices: %s", ArrayUtils.toString(devices));
					new VideoCaptureDevicesFoundEvent(devices).post();
				}

				@Override
				public void errHandler(int errCode, String errMessage) {
					Log.e(TAG, "Failed to get video capture devices. " + errMessage);
				}
			});
		}
	}

	private static DeviceSupportLevel determineVideoSupport() {
		// Only a NOT_SUPPORTED verdict from the SDK gets the extra model check; other levels are
		// returned unchanged.
		DeviceSupportLevel videoSupport = ADL.assesDeviceCompatibility();
		
		// Do more tests
		if (videoSupport == DeviceSupportLevel.NOT_SUPPORTED) {
			videoSupport = performMoreVidCompatibilityTests();
		}
		
		return videoSupport;
	}

	private static DeviceSupportLevel performMoreVidCompatibilityTests() {
		// All nexuses should support audio-video.
		return Build.MODEL.matches("Nexus [0-9]+") ? DeviceSupportLevel.FULLY_SUPPORTED : 
			DeviceSupportLevel.NOT_SUPPORTED;
	}

	private static void onAdlInitError(InitStateChangedEvent e) {
		// Only logs; onAdlInitStateChanged sets the support level.
		final String errMessage = "Could not initialize video provider: (" + e.getErrCode() + ") "
				+ e.getErrMessage();
		Log.e(TAG, errMessage);
	}

	/**
	 * Connect to the video with a given jid.
	 */
	public void connectToJid(final String jid) {
		// Connect requests are dropped while the video feature is disabled.
		if (isVideoFeatureEnabled()) {
			DebugLog.v(TAG, "Connecting to jid: %s", jid);
			final ConnectionDescriptor connDesc = connDescriptorsMap.get(jid);
			// Recorded before any branch, so hang-up and credential refresh target this jid even
			// when the connect is deferred.
			lastScopeJid = jid;

			if (currentState.isConnected()) {
				DebugLog.w(TAG, "Currently connected to a video scope. Disconnecting first.");
				// The jid is parked and the scope left; onDisconnected calls back here once the
				// disconnect completes.
				jidPendingDisconnect = jid;
				disconnect();
			} else if (connDesc == null
					|| connDesc.getAuthDetails() == null
					|| connDesc.getAuthDetails().getExpires() < System
							.currentTimeMillis() / 1000 + AUTH_EXPIRATION_SKEW) {
				// We don't have fresh auth details. So hang on to this jid
				// until we get new auth details.
				DebugLog.w(TAG, "Don't have fresh credentials for video. Will try connecting later.");
				// Expiry is in epoch seconds and must be at least now plus 30: at now = 1000 s,
				// expires = 1020 fails because 1020 < 1030, so the jid waits for new credentials.
				jidPendingCredentials = jid;
			} else {
				// Saved so that disconnect can name this scope before onConnected stores it in
				// currentState.
				lastScopeId = connDesc.getScopeId();
				final VideoState oldState = new VideoState(currentState);
				// This attempt consumes both pending jids, so neither can trigger a second
				// connect.
				jidPendingCredentials = null;
				jidPendingDisconnect = null;

				// Default video stream settings
				final VideoStreamDescriptor vidStream = new VideoStreamDescriptor();
				vidStream.setMaxHeight(MAX_BROADCAST_HEIGHT);
				vidStream.setMaxWidth(MAX_BROADCAST_WIDTH);
				vidStream.setUseAdaptation(true);
				// The stream limits are written into the stored descriptor, so they travel with it
				// on every later connect to this jid.
				connDesc.setVideoStream(vidStream);

				final Responder<MediaConnection> connectResponder = new Responder<MediaConnection>() {

					@Override
					public void resultHandler(final MediaConnection result) {
						// The SDK's MediaConnection is not used; the scope id comes from the
						// descriptor.
						onConnected(connDesc.getScopeId());
					}

					@Override
					public void errHandler(final int errCode, final String errMessage) {
						// Already connected counts as a successful connect
						if (errCode == 1001) {
							onConnected(connDesc.getScopeId());
						} else {
							onConnectError(errCode, errMessage);
						}
					}
				};

				// Set connecting before issuing the connect call, as the
				// result handler may run before processStateChange below.
				currentState.setConnecting(true);
				ADL.getService().connect(connectResponder, connDesc);
				// Reports the change to connecting; if the responder already ran, that later state
				// is what gets reported.
				processStateChange(oldState);
			}
		}
	}

	private void processStateChange(final VideoState oldState) {
		saveStateIfPaused();
		if (listener != null) {
			// The caller takes oldState before mutating, and the listener gets a fresh copy of the
			// new state, so it cannot change currentState.
			listener.onVideoStateChange(oldState,
					new VideoState(currentState));
		}
	}

	/**
	 * Disconnect from the current video scope if there is one.
	 */
	public void disconnect() {
		final VideoState oldState = new VideoState(currentState);
		// While only connecting, currentState has no scope id yet, so the scope from the last
		// connect attempt is used.
		final String scopeId = StringUtils.isNotBlank(currentState.getScopeId()) ? currentState
				.getScopeId() : lastScopeId;

		final Responder<Void> disconnectResponder = new Responder<Void>() {

			@Override
			public void errHandler(final int errCode, final String errMessage) {
				Log.e(TAG, "Could not disconnect from scope '" + scopeId + "': "
						+ errMessage);
				// A failed disconnect is still treated as disconnected, so the state never stays
				// stuck in disconnecting.
				onDisconnected();
			}

			@Override
			public void resultHandler(Void arg0) {
				onDisconnected();
			}
		};

		// Set disconnecting to true before calling disconnect as result handler
		// may be called before the processStateChange method below.
		currentState.setDisconnecting(true);
		ADL.getService().disconnect(disconnectResponder, scopeId);
		processStateChange(oldState);
	}

	public void toggleVideo() {
		if (currentState.isConnected()) {
			// currentState has not changed yet when the next line runs, so both lines use the new
			// value: published true leads to publishVideo(false) and shouldPublishVideo false.
			publishVideo(!currentState.isVideoPublished());
			shouldPublishVideo = !currentState.isVideoPublished();
		} else {
			shouldPublishVideo = !shouldPublishVideo;
			// Before a connection only the requested flag flips, and the listener is told
			// directly; this branch requires a listener to be set.
			listener.onPublishedMediumChange(VideoMedium.VIDEO);
		}
	}

	public void publishVideo(final boolean publish) {
		// Ignored unless connected and not disconnecting; the state changes only when the SDK
		// confirms.
		if (currentState.isConnected() && !currentState.isDisconnecting()) {
			final Responder<Void> publishResponder = new Responder<Void>() {
				@Override
				public void resultHandler(Void result) {
					onPublishedVideo(VideoState.PublishState.fromBoolean(publish));
				}

				@Override
				public void errHandler(int errCode, String errMessage) {
					onPublishError(errCode, errMessage);
				}
			};

			if (publish) {
				Log.v(TAG, "Publishing video");
				ADL.getService().publish(publishResponder, currentState.getScopeId(),
						MediaType.VIDEO);
			} else {
				Log.v(TAG, "Unpublishing video");
				ADL.getService().unpublish(publishResponder, currentState.getScopeId(),
						MediaType.VIDEO);
			}
		}
	}

	public void pauseVideo() {
		Log.v(TAG, "Pausing video");
		if (currentState.isConnected() && !currentState.isDisconnecting()) {
			final Responder<Void> publishResponder = new Responder<Void>() {
				@Override
				public void resultHandler(Void result) {
					onPublishedVideo(VideoState.PublishState.PAUSED);
				}

				@Override
				public void errHandler(int errCode, String errMessage) {
					onPublishError(errCode, errMessage);
				}
			};

			// Uses the same unpublish call as a toggle but records PAUSED instead of unpublished.
			ADL.getService().unpublish(publishResponder, currentState.getScopeId(),
					MediaType.VIDEO);
		}
	}

	public void toggleAudio() {
		if (currentState.isConnected()) {
			publishAudio(!currentState.isAudioPublished());
			// Same ordering as toggleVideo: the flag becomes the value just requested from the
			// SDK.
			shouldPublishAudio = !currentState.isAudioPublished();
		} else {
			shouldPublishAudio = !shouldPublishAudio;
			listener.onPublishedMediumChange(VideoMedium.AUDIO);
		}
	}

	private void publishAudio(final boolean publish) {
		// Ignored unless connected and not disconnecting, like publishVideo.
		if (currentState.isConnected() && !currentState.isDisconnecting()) {
			final Responder<Void> publishResponder = new Responder<Void>() {
				@Override
				public void resultHandler(Void result) {
					onPublishedAudio(publish);
				}

				@Override
				public void errHandler(int errCode, String errMessage) {
					onPublishError(errCode, errMessage);
				}
			};

			if (publish) {
				Log.v(TAG, "Publishing audio");
				ADL.getService().publish(publishResponder, currentState.getScopeId(),
						MediaType.AUDIO);
			} else {
				Log.v(TAG, "Unpublishing audio");
				ADL.getService().unpublish(publishResponder, currentState.getScopeId(),
						MediaType.AUDIO);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void onConnected(final String scopeId) {
		Log.d(TAG, "Successfully connected to scope: " + scopeId);
		final VideoState oldState = new VideoState(currentState);
		currentState.setScopeId(scopeId);
		// Connected must be set before publishing, since both publish methods do nothing unless
		// currentState is connected.
		currentState.setConnected(true);
		processStateChange(oldState);

		if (listener != null) {
			listener.onConnected();
		}

		publishAudio(shouldPublishAudio);
		publishVideo(shouldPublishVideo);

		// A call ended while connecting is left right after joining.
		if (isCallDead) {
			disconnect();
		}
	}

	private void onConnectError(int errCode, String errMessage) {
		// A connect failure resets the whole state before the error is recorded.
		handleError(errCode, "CONNECT " + errMessage, true);
	}

	private void handleError(int errCode, String errMessage, boolean resetState) {
		// The shown message is the resource text for the code, or else the message passed in,
		// including its "CONNECT " or "PUBLISH " prefix.
		handleError(errCode, errMessage, addliveErrorMessages.get(errCode, errMessage), resetState);
	}

	private void handleError(int errCode, String errMessage, String displayErrMessage, boolean resetState) {
		final VideoState oldState = new VideoState(currentState);
		Log.e(TAG, "ERROR: (" + errCode + ") " + errMessage);

		// Without a reset, for example after a publish error, the connection state stays and only
		// the error fields change.
		if (resetState) {
			currentState.reset();
		}

		currentState.setError(displayErrMessage);
		currentState.setErrorCode(errCode);
		processStateChange(oldState);
	}

	private void onDisconnected() {
		final VideoState oldState = new VideoState(currentState);
		// The reset comes before the pending reconnect because connectToJid disconnects first
		// whenever the state still says connected.
		currentState.reset();
		processStateChange(oldState);

		if (listener != null) {
			listener.onDisconnected();
		}

		if (jidPendingDisconnect != null) {
			connectToJid(jidPendingDisconnect);
		}
	}

	private void onPublishError(int errCode, String errMessage) {
		if (errCode == 1001) {
			// Error 1001 on publish is shown with the user_ended_the_call text and the display
			// name of lastScopeJid; the connection state is kept.
			handleError(errCode, "PUBLISH " + errMessage, String.format(app.getString(R.string.user_ended_the_call), userRepository.getDisplayName(lastScopeJid)), false);
		} else {
			handleError(errCode, "PUBLISH " + errMessage, false);
		}
	}

	private void onPublishedVideo(VideoState.PublishState publishState) {
		final VideoState oldState = new VideoState(currentState);
		currentState.setVideoPublished(publishState);
		processStateChange(oldState);

		if (listener != null) {
			listener.onPublishedMediumChange(VideoMedium.VIDEO);
		}
	}

	private void onPublishedAudio(final boolean publish) {
		final VideoState oldState = new VideoState(currentState);
		currentState.setAudioPublished(VideoState.PublishState.fromBoolean(publish));
		processStateChange(oldState);

		if (listener != null) {
			listener.onPublishedMediumChange(VideoMedium.AUDIO);
		}
	}

	private AddLiveServiceListener getADLListener() {
		// Each callback updates the manager's own state first and then forwards the event to the
		// listener, if one is set.
		return new AddLiveServiceListenerAdapter() {
			@Override
			public void onVideoFrameSizeChanged(final VideoFrameSizeChangedEvent e) {
				onAdlVideoFrameSizeChanged(e);
				if (listener != null) {
					listener.onVideoFrameSizeChanged(e);
				}
			}

			@Override
			public void onConnectionLost(final ConnectionLostEvent e) {
				// Only while reconnecting does code 2003 trigger a credential refresh; otherwise
				// it is handled as an ordinary loss.
				if (currentState.isReconnecting() && e.getErrCode() == 2003) {
					// Our credentials have expired. Get new credentials for this jid and connect again.
					final String jid = lastScopeJid;
					Log.w(TAG, "Reconnect credentials expired. Trying to get new credentials for " + jid);
					app.postWhenFullyConnected(new Runnable() {
						@Override
						public void run() {
							// Setting the pending jid makes getCredentialsAndConnect connect it as
							// soon as the new credentials arrive.
							jidPendingCredentials = jid;
							getCredentialsAndConnect(jid);
						}
					});
				} else {
					onAdlConnLost(e);
					if (listener != null) {
						listener.onConnectionLost(e);
					}
				}
			}

			@Override
			public void onSessionReconnected(final SessionReconnectedEvent e) {
				super.onSessionReconnected(e);
				final VideoState oldState = new VideoState(currentState);
				// A successful reconnect restores connected and ends the reconnect window; the
				// deadline stays as set until the next new call.
				currentState.setConnected(true);
				currentState.setReconnecting(false);
				processStateChange(oldState);
				if (listener != null) {
					listener.onSessionReconnected(e);
				}
			}

			@Override
			public void onUserEvent(final UserStateChangedEvent e) {
				onAdlUserEvent(e);
				if (listener != null) {
					listener.onUserEvent(e);
				}
			}

			@Override
			public void onMediaStreamEvent(final UserStateChangedEvent e) {
				onAdlMediaStream(e);
				if (listener != null) {
					listener.onMediaStreamEvent(e);
				}
			}

			@Override
			public void onMediaStats(final MediaStatsEvent e) {
				onAdlMediaStats(e);
				if (listener != null) {
					listener.onMediaStats(e);
				}
			}

			@Override
			public void onMessage(final MessageEvent e) {
				onAdlMessage(e);
				if (listener != null) {
					listener.onMessage(e);
				}
			}

			@Override
			public void onMediaConnTypeChanged(final MediaConnTypeChangedEvent e) {
				onAdlMediaConnTypeChanged(e);
				if (listener != null) {
					listener.onMediaConnTypeChanged(e);
				}
			}

			@Override
			public void onMediaIssue(final MediaIssueEvent e) {
				onAdlMediaIssue(e);
				if (listener != null) {
					listener.onMediaIssue(e);
				}
			}
		};
	}

	void onAdlVideoFrameSizeChanged(final VideoFrameSizeChangedEvent e) {
		DebugLog.v(TAG, "onAdlVideoFrameSizeChanged: %s", e.toString());
	}

	private void onAdlConnLost(final ConnectionLostEvent e) {
		DebugLog.v(TAG, "onAdlConnLost: %s", e.toString());
		final VideoState oldState = new VideoState(currentState);
		// The pre-loss state is saved so restoreState can bring it back.
		savedState = oldState;
		currentState.setConnected(false);

		// We're not trying to reestablish this call.
		if (!e.isWillReconnect()) {
			// When the SDK will not reconnect, the call ends at once.
			onDisconnected();
		} else { // Reestablish the call.
			// First loss starting at uptime 100000 ms sets a deadline of 125000; a later loss
			// event at 126000 while still reconnecting gives up, and losses inside the window
			// change nothing more.
			if (currentState.isReconnecting()
					&& reconnectExpiration < SystemClock.uptimeMillis()) { // We've been trying to reconnect too long.
				if (listener != null) {
					listener.onReconnectExpired();
				}
				onDisconnected();
			} else if (!currentState.isReconnecting()) {
				reconnectExpiration = SystemClock.uptimeMillis() + MAX_RECONNECT_WAIT_SEC * 1000;
				currentState.setReconnecting(true);
				processStateChange(oldState);
			}
		}
	}

	/**
	 * Audio and video stats are dispatched to empty handlers; only the listener does anything with
	 * them.
	 */
	private void onAdlMediaStats(final MediaStatsEvent e) {
		if (e.getMediaType() == MediaType.AUDIO) {
			onAudioStats(e);
		} else if (e.getMediaType() == MediaType.VIDEO) {
			onVideoStats(e);
		}
	}

	private void onAudioStats(final MediaStatsEvent e) {
	}

	private void onVideoStats(final MediaStatsEvent e) {
	}

	private void onAdlMessage(final MessageEvent e) {
		DebugLog.v(TAG, "onAdlMessage: %s", e.toString());
	}

	private void onAdlMediaConnTypeChanged(final MediaConnTypeChangedEvent e) {
		DebugLog.v(TAG, "onAdlMediaConnTypeChanged: %s", e.toString());
	}

	private void onAdlMediaIssue(final MediaIssueEvent e) {
		DebugLog.v(TAG, "onAdlMediaIssue: %s", e.toString());
	}

	/**
	 * There is/are users leaving/enter(ing) the room.
	 */
	private void onAdlUserEvent(final UserStateChangedEvent e) {
		DebugLog.d(TAG, "onAdlUserEvent: %s", e.toString());
		
		// A user event after the call ended just leaves the scope, without updating state or
		// checking the user.
		if (isCallDead) {
			// The call has already ended, so leave the scope.
			disconnect();
		} else {
			final VideoState oldState = new VideoState(currentState);
			final long userId = e.getUserId();
			final boolean isConnected = e.isConnected();

			// Users are looked up by the decimal string of their AddLive id; an unknown user
			// changes nothing and no state change is reported.
			User user = app.getUserByUserId(Long.toString(userId));
			if (user == null) {
				Log.e(TAG, "Unknown user joined video. ID: " + userId);
			} else {
				if (isConnected) {
					Log.i(TAG, "Got new user connected: " + user.displayName);
					userMap.put(userId, new VideoUser(e.getVideoSinkId(), e.getScreenSinkId(), Boolean.FALSE));
					
					// currentState holds one set of remote sinks and media, so each joining user
					// overwrites the previous one's sinks.
					currentState.setRemoteScreenSinkId(e.getScreenSinkId());
					currentState.setRemoteVideoSinkId(e.getVideoSinkId());
					
					if (e.isAudioPublished()) {
						currentState.addRemoteMedia(VideoMedium.AUDIO);
					}
					if (e.isVideoPublished()) {
						currentState.addRemoteMedia(VideoMedium.VIDEO);
					}
					if (e.isScreenPublished()) {
						currentState.addRemoteMedia(VideoMedium.SCREEN);
					}
				} else {
					// Any user leaving clears all remote sinks and media, even if other users
					// remain in the scope.
					userMap.remove(userId);
					currentState.setRemoteScreenSink(null);
					currentState.setRemoteVideoSink(null);
					currentState.clearRemoteMedia();
				}
				processStateChange(oldState);
			}
		}
	}

	private void onAdlMediaStream(final UserStateChangedEvent e) {
		DebugLog.d(TAG, "onAdlMediaStream: %s", e.toString());

		// Dispatches on media type; other types are ignored.
		if (e.getMediaType() == MediaType.AUDIO) {
			onAudioStream(e.getUserId(), e.isAudioPublished());
		} else if (e.getMediaType() == MediaType.VIDEO) {
			onVideoStream(e.getUserId(), e.isVideoPublished(), e.getVideoSinkId());
		} else if (e.getMediaType() == MediaType.SCREEN) {
			onScreenStream(e.getUserId(), e.isScreenPublished(), e.getScreenSinkId());
		}
	}

	private void onAudioStream(long userId, boolean isAudioPublished) {
		// The user id is not used, because remote media is one set for the whole scope.
		final VideoState oldState = new VideoState(currentState);
		if (isAudioPublished) {
			currentState.addRemoteMedia(VideoMedium.AUDIO);
		} else {
			currentState.removeRemoteMedia(VideoMedium.AUDIO);
		}
		processStateChange(oldState);
	}

	private void onVideoStream(long userId, boolean isVideoPublished, String videoSinkId) {
		final VideoState oldState = new VideoState(currentState);
		if (isVideoPublished) {
			currentState.setRemoteVideoSinkId(videoSinkId);
			currentState.addRemoteMedia(VideoMedium.VIDEO);
		} else {
			currentState.setRemoteVideoSink(null);
			currentState.removeRemoteMedia(VideoMedium.VIDEO);
		}
		processStateChange(oldState);
	}

	private void onScreenStream(long userId, boolean isScreenPublished, String screenSinkId) {
		final VideoState oldState = new VideoState(currentState);
		if (isScreenPublished) {
			// Screen sharing is written into the remote video sink slot, replacing any camera
			// sink.
			currentState.setRemoteVideoSinkId(screenSinkId);
			currentState.addRemoteMedia(VideoMedium.SCREEN);

		} else {
			currentState.setRemoteVideoSink(null);
			currentState.removeRemoteMedia(VideoMedium.SCREEN);
		}
		processStateChange(oldState);
	}

	public String getCurrentVideoJid() {
		return _currentVideoJid;
	}

	private void onHeadphonePlugged(boolean plugged) {
		// Plugging headphones turns the speaker off, and unplugging them turns it back on.
		hasHeadphones = plugged;
		setUseSpeakerphone(!plugged);
	}

	@SuppressLint("InlinedApi")
	public void setUseSpeakerphone(boolean useSpeaker) {
		// Priority is Bluetooth, then a speaker request, then headphones, then the handset: with
		// Bluetooth off, no speaker requested and headphones present, the output is HEADSET.
		AudioOutput prevAudioOutput = currentAudioOutput;
		if (bluetoothOn) {
			currentAudioOutput = AudioOutput.BLUETOOTH;
		} else if (useSpeaker) {
			currentAudioOutput = AudioOutput.SPEAKER;
		} else if (hasHeadphones) {
			currentAudioOutput = AudioOutput.HEADSET;
		} else {
			currentAudioOutput = AudioOutput.HANDSET;
		}
		// The listener hears only real changes, so repeating the same request is silent.
		if (listener != null && prevAudioOutput != currentAudioOutput) {
			listener.onAudioOutputChanged(currentAudioOutput);
		}
	}

	public boolean isSpeakerphoneOn() {
		return currentAudioOutput == IVideoListener.AudioOutput.SPEAKER;
	}

	public void onEvent(VideoCallEvent e) {
		// Runs on the posting thread; it does nothing while the video feature is disabled.
		if (isVideoFeatureEnabled()) {
			DebugLog.v(TAG, "Handling video call event: %s", e);
			VideoCallEvent.Type eventType = e.getType();
			if (eventType == VideoCallEvent.Type.STARTED) {
				_currentVideoJid = e.getJid();

				// Set our presence
				if (prefs.dndWhenInCall().get() && !vidPresenceOnStack) {
					vidPresenceOnStack = true;
				    final Presence pres = new Presence(Presence.Type.available);
				    pres.setMode(Presence.Mode.dnd);
				    pres.setStatus(app.getString(R.string.on_a_call));
				    pres.setSendRosterPresences(false);
				    // The model name is used with whitespace removed, for example "Nexus 5"
				    // becomes "Nexus5".
				    CapsExtension caps = new CapsExtension("http://renrivik.com/client/android/" 
							+ Build.MODEL.replaceAll("\\s", ""), Integer.toString(320012), "sha-1", Build.VERSION.RELEASE);
					pres.addExtension(caps);
				    api.pushPresence(pres);
				}
			} else if (eventType.endsCall() && ObjectUtils.equals(e.getJid(), _currentVideoJid)) {
				_currentVideoJid = null;

				// Revert to recent presence
				if (vidPresenceOnStack) {
					vidPresenceOnStack = false;
					// Restores whatever presence was pushed before the call's do-not-disturb
					// presence.
					api.popPresence();
				}
			}
		}
	}

	private class BroadcastHandler extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Only state 1 counts as plugged; 0 or a missing extra (-1) counts as unplugged.
				int state = intent.getIntExtra("state", -1);
				onHeadphonePlugged(state == 1);
			} else if ((intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) 
					|| (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))) {
				final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only Bluetooth devices whose major class is AUDIO_VIDEO change the output; other
				// devices and devices without a class are ignored.
				if (bluetoothDevice.getBluetoothClass() != null && bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
					bluetoothOn = intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED);
					setUseSpeakerphone(!bluetoothOn);
				}
			}
		}
	}
}
