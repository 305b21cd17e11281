/*
 * Runs the screen for a one-to-one or room video call. onCreate reads the call target and role
 * from the intent, registers the activity as the video manager's listener and can send a call
 * initiation message. Video manager callbacks (state changes, user and stream events, frame sizes,
 * lost connections) and event-bus events (capture devices found, call events, full connection)
 * then drive the remote renderer, the status overlay, the outgoing ring and the call timeout.
 * Local capture starts once a front camera is found, and that also connects to the jid. The
 * toolbar and bottom bar hide three seconds after remote video arrives and return on any tap.
 */
package com.renrivik.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.addlive.service.Device;
import com.addlive.service.listener.ConnectionLostEvent;
import com.addlive.service.listener.DeviceListChangedEvent;
import com.addlive.service.listener.MediaConnTypeChangedEvent;
import com.addlive.service.listener.MediaIssueEvent;
import com.addlive.service.listener.MediaStatsEvent;
import com.addlive.service.listener.MessageEvent;
import com.addlive.service.listener.MicActivityEvent;
import com.addlive.service.listener.MicGainEvent;
import com.addlive.service.listener.SessionReconnectedEvent;
import com.addlive.service.listener.SpeechActivityEvent;
import com.addlive.service.listener.SubscribersCountChangedEvent;
import com.addlive.service.listener.UserStateChangedEvent;
import com.addlive.service.listener.VideoFrameSizeChangedEvent;
import com.addlive.view.ALVideoTextureView;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.RoundedNetworkImageView;
import com.renrivik.events.DeferredEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.events.VideoCallEvent;
import com.renrivik.events.VideoCaptureDevicesFoundEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.events.VideoSupportDeterminedEvent;
import com.renrivik.extensions.VideoExtension;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRegistry;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.DebugLog;
import com.renrivik.util.JIDUtils;
import com.renrivik.video.IVideoListener;
import com.renrivik.video.VideoMedium;
import com.renrivik.video.VideoSink;
import com.renrivik.video.VideoState;
import com.renrivik.xmpp.RenriVikXmppService;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.EnumSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@EActivity(R.layout.video_layout)
public class VideoActivity extends AppCompatActivity implements SensorEventListener, ActionBar.OnMenuVisibilityListener,
        View.OnClickListener, View.OnSystemUiVisibilityChangeListener, IVideoListener {
    private static final String TAG = "VideoActivity";
    /**
     * The timeout for 1 to 1 calls. If a user doesn't join the call in this
     * much time (25 seconds), the call is declared a lost cause and ended.
     */
    private static final int CALL_TIMEOUT = 25000;
    /**
     * Every button handler checks this and ignores clicks while the value is NEXT_TO_FACE. Any
     * other value, including null, lets the click through.
     */
    private enum PhonePosition{
        NEXT_TO_FACE, AWAY_FROM_FACE
    }
    /**
     * Supplies the video manager, XMPP API, preferences, image loader and the fully-connected flag
     * used throughout the activity.
     */
    @App
    RenriVikApplication app;

    @SystemService
    SensorManager sensorManager;

    @SystemService
    WindowManager windowManager;

    /**
     * Shown whenever no remote sink is rendering, and hidden as soon as a remote sink is attached.
     */
    @ViewById
    RoundedNetworkImageView userAvatarImage;

    // TextureViews are used for local and remote video streams
    @ViewById
    TextureView localVideo;
    /**
     * Renders one remote sink at a time, chosen by sink id. Before switching to another sink it
     * has to be stopped.
     */
    @ViewById
    ALVideoTextureView remoteVideo;
    /**
     * Lets startLocalVideo start capture only once per resume, even though onResume and the
     * devices-found handler can both call it. onPause resets it.
     */
    private boolean localStartRequested;

    /**
     * Covers the call area with status text. The VideoCallEvent handler ignores events while this
     * is still null, that is, before views are injected.
     */
    @ViewById
    RelativeLayout disconnectedOverlay;

    @ViewById
    TextView disconnectedText;

    @ViewById
    SmoothProgressBar progressBar;

    /**
     * Holds the close and call-back buttons. They are shown only when endCall is passed true.
     */
    @ViewById
    LinearLayout deadCallButtons;

    /**
     * Made visible only by showVideoFeatureNotEnabled.
     */
    @ViewById
    Button upgradeButton;

    /**
     * Receives taps and system UI changes. Its measured size bounds the remote video when it is
     * fitted.
     */
    @ViewById
    View rootView;

    @ViewById
    ImageButton audioToggleButton;

    @ViewById
    ImageButton videoToggleButton;

    @ViewById
    ImageButton outputSelectorButton;

    @ViewById
    ImageButton cameraSwitchButton;

    /**
     * Shown and hidden together with the action bar by setToolbarVisibility.
     */
    @ViewById(R.id.bottom_bar)
    LinearLayout bottomBar;

    /**
     * Installed as the support action bar in afterViews.
     */
    @ViewById(R.id.toolbar)
    Toolbar appBar;

    @Bean
    public RoomRegistry roomRegistry;

    /**
     * Supplies the display names placed into the call status strings.
     */
    @Bean
    public UserRepository userRepository;
    /**
     * The jid of the call; each time the activity is started, the jid desired must be provided.
     */
    private String jid;

    /**
     * Additional room information if you're in a room call
     */
    private Room room;

    /**
     * Additional user information if you're in a 1 to 1 call
     */
    private User user;

    /**
     * Set by endCall and cleared in onCreate or on a STARTED call event. It stops initialize,
     * connecting, the reconnect check, some overlay messages and the local preview from acting on
     * a finished call.
     */
    private boolean callEnded;

    /**
     * Whether the activity initiated the call or took it, parsed out of the
     * intent that started the activity.
     */
    private boolean isCaller;

    /**
     * Has the remote connected at any point?
     */
    private boolean remoteHasConnected;

    /**
     * Created in onStart and released and nulled in onStop, so both ring methods check it for
     * null.
     */
    private MediaPlayer outgoingCallRingtonePlayer;

    /**
     * Multiplies the 5 dp and 55 dp margins of the local preview into pixels.
     */
    private float displayDensity;

    /**
     * This field and displayHeight hold the display size in pixels, taken in onCreate. They scale
     * the local preview.
     */
    private int displayWidth;

    private int displayHeight;

    boolean navVisible;

    @Bean
    RenriVikXmppService api;

    /**
     * Tracks option menu visibility, so the toolbar isn't hidden while a menu is open.
     */
    boolean menusOpen;

    /**
     * Null until a VideoCaptureDevicesFoundEvent arrives. The camera switch button cycles through
     * this list.
     */
    private List<Device> videoDevices;

    /**
     * Whether the toolbar and bottom bar are currently shown.
     */
    private boolean toolbarVisible;

    /**
     * Set when the video session reconnected and it still has to be checked
     * whether the call exists.
     */
    private boolean callExistenceUnknown;

    /**
     * The front facing camera device
     */
    private Device frontCamera;

    /**
     * Index into videoDevices of the capture device in use. It starts at the front camera.
     */
    private int currentDeviceIndex;

    /**
     * Created in onCreate only when a jid is present. It posts to the main thread and runs the
     * toolbar hide and the call timeout.
     */
    private Handler handler;

    /**
     * Used for full-screen mode
     */
    int lastSystemUiVis;

    /**
     * Type of the last call event received from the remote user
     */
    private VideoCallEvent.Type lastRemoteCallEvent;

    // Size of the remote video frame, used to scale the remoteVideo view
    private float remoteVideoHeight;
    /**
     * Zero until the first frame size event for the remote sink. fitRemoteViewToVideo does nothing
     * while either dimension is zero.
     */
    private float remoteVideoWidth;

    // Proximity sensor, listened to while the activity is resumed
    private Sensor proximity;

    private PhonePosition phonePosition;

    /**
     * Expects "jid", "newCall", "isCaller", "isDirectCallResponse" and "media" in the extras bundle,
     * and will either respond to or start a call based on the values.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState){
        DebugLog.v(TAG, "onCreate");
        // Reset here so a fresh activity instance never starts in the ended state.
        callEnded = false;

        // Window features must be requested before the content view is set, so these calls come
        // before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getWindow().addFlags(0x00008000);
        // Keeps the display on for the whole call, without any touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered even when the activity finishes right away for a missing jid, which keeps it
        // paired with the unregister in onDestroy. Not exported: the app sends this action itself.
        registerReceiver(selfDestructReceiver, new IntentFilter("com.renrivik.intent.FINISH_NON_BACKSTACK"), Context.RECEIVER_NOT_EXPORTED);

        // getDefaultSensor returns null on devices without a proximity sensor.
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // isBlank treats a null, empty or whitespace-only jid the same way. Any of them aborts the
        // activity.
        if(extras != null && !StringUtils.isBlank(extras.getString("jid"))){
            this.jid = extras.getString("jid");
            // getBoolean defaults to false, so a missing newCall extra means the activity attaches
            // to an existing call.
            boolean newCall = extras.getBoolean("newCall");
            this.isCaller = extras.getBoolean("isCaller", false);
            boolean isDirectCallResponse = extras.getBoolean("isDirectCallResponse");
            // getSerializable returns null when no media extra was supplied. That null is passed
            // on to the initiation message unchanged.
            EnumSet<VideoMedium> media = (EnumSet<VideoMedium>) extras.getSerializable("media");

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Display display= windowManager.getDefaultDisplay();

            // Determine screen size
            if (Build.VERSION.SDK_INT < 13) {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            } else {
                Point size = new Point();
                display.getSize(size);
                displayWidth = size.x;
                displayHeight = size.y;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            displayDensity = displayMetrics.density;

            // Subscribe to video events
            app.videoManager.setListener(this);
            // Created on the main thread, so the handler runs its posted runnables on the main
            // looper.
            handler = new Handler();

            // Only create a new call from the OS / xmpp connection if it's really a new call
            // Otherwise we just hang around and let the video manager do it's thing
            if(newCall){
                app.videoManager.sendCallInitiationMessage(this.jid, media, isCaller, isDirectCallResponse);
            }
        }else{
            Log.e(TAG, "No jid is available in the extras bundle for this VideoActivity. Aborting.");
            // The activity finishes without a handler or a video listener, so only onDestroy's
            // receiver cleanup remains.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(selfDestructReceiver);
    }

    @Background
    void verifyCallExistence(){
        if(callExistenceUnknown && !callEnded) {
            final String finalJid = jid;
            Message packet = new Message(finalJid, Message.Type.chat);
            packet.addExtension(VideoExtension.createAcceptAction());

            String packetId = packet.getPacketID();
            // The collector is created before sending so that a reply arriving immediately cannot
            // be missed.
            PacketCollector collector = app.api.createPacketCollector(new PacketIDFilter(packetId));
            app.api.sendPacket(packet);

            // nextResult returns null if nothing matching arrives within 10000 ms.
            Packet result = collector.nextResult(10000);
            // Cancelling removes the collector from the connection, so it stops gathering packets
            // after this single wait.
            collector.cancel();
            if(result == null || !(result instanceof Message) || ((Message)result).getError() != null){
                // This is the @UiThread overload, so the views are changed on the main thread even
                // though this method runs in the background.
                endCall("The call has ended");
            }
            callExistenceUnknown = false;
        }
    }

    /**
     * Switches the activity to the jid of the new intent, initializing it if
     * connected and connecting to the jid once video devices are known.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the latest intent rather than the one that created the activity.
        this.setIntent(intent);

        DebugLog.v(TAG, "Received new intent: %s", intent);
        Bundle extras = intent.getExtras();

        // Only jid and isCaller are re-read. newCall, media and isDirectCallResponse in the new
        // intent are not used here.
        this.jid = extras.getString("jid");
        this.isCaller = extras.getBoolean("isCaller", false);

        // When not yet fully connected, initialize runs later from the FullyConnectedEvent
        // handler.
        if(app.isFullyConnected) {
            initialize();
        }

        // When devices are not known yet, the VideoCaptureDevicesFoundEvent handler connects to
        // the jid instead.
        if(videoDevices != null && !videoDevices.isEmpty()){
            app.videoManager.connectToJid(jid);
        }
    }

    public String getJid(){
        return jid;
    }

    public void setJid(String jid){
        this.jid = jid;
    }

    public ChatHost getChatHost(){
        // A room takes precedence over a user. The result is null when neither has been resolved.
        return ObjectUtils.defaultIfNull(room, user);
    }

    /**
     * Initializes the activity for the jid it's currently using
     */
    private void initialize(){
        // A room jid is looked up in the registry by its bare form. user is left as it was, but
        // getChatHost prefers room anyway.
        if(JIDUtils.isRoomJid(jid)){
            room = roomRegistry.get(JIDUtils.bare(jid));
        }else if(JIDUtils.isUserJid(jid)){

            user = app.getUserInfo(jid);
            // Clearing room makes getChatHost return the user in one-to-one calls.
            room = null;

            // A null email is taken to mean the profile is not loaded, so it is fetched off the
            // main thread. The avatar is then set by the UserProfileUpdatedEvent handler when that
            // event names this user.
            if(user.email == null) {
                BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            app.api.updateUserProfileSync(user);
                        }
                    });
            }
            else {
                updateUserInfo();
            }
        }else{
            // Even for an unknown jid type the overlay is hidden and the header is refreshed.
            Log.e(TAG, "Unknown jid type - cannot initialize chat");
        }
        hideDisconnectedOverlay();
        updateHeader();
    }

    private void updateUserInfo(){
        // The avatar is loaded only when a large photo URL exists. Otherwise the current image
        // stays.
        if(user.photoLarge != null){
            userAvatarImage.setImageUrl(user.photoLarge, app.imageLoader);
        }
    }

    private void updateHeader(){
        ActionBar bar = getSupportActionBar();
        // The header is skipped while there is no action bar or no resolved chat host. Otherwise
        // the subtitle and icon are cleared and only the host name is shown.
        if(bar != null && getChatHost() != null){
            bar.setTitle(getChatHost().getName());
            bar.setSubtitle(null);
            bar.setIcon(null);
        }
    }

    @UiThread
    void setSubtitle(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    @AfterViews
    void afterViews(){
        rootView.setOnSystemUiVisibilityChangeListener(this);
        rootView.setOnClickListener(this);
        setToolbarVisibility(true);
        setSupportActionBar(appBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu, menu);

        return true;
    }

    @Override
    public void onResume(){
        DebugLog.v(TAG, "Resuming");
        super.onResume();

        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);

        if (!app.videoManager.isVideoSystemInitialized()) {
            // We are not setup properly, close everything
            finish();
        }
        else {
            hideKeyboard();

            if (!app.videoManager.isVideoFeatureEnabled()) {
                showVideoFeatureNotEnabled();
            }
            else {
                // Restores what onPause's pause call suspended, before the current state is read
                // below.
                app.videoManager.restoreState();
                VideoState state = app.videoManager.getCurrentState();

                // Restart local video if the front camera is already known
                if(frontCamera != null) {
                    // Capture starts again on every resume, because onPause cleared
                    // localStartRequested.
                    startLocalVideo();
                    // Video is republished only for a connected call whose published state was
                    // something other than NOT_PUBLISHED.
                    if(state.isConnected() && state.getVideoPublished() != VideoState.PublishState.NOT_PUBLISHED){
                        app.videoManager.publishVideo(true);
                    }
                }

                // onStop stopped the remote renderer, so it is bound again from the restored
                // state.
                updateRemoteVideo(state);
            }

            updateVideoToggleState();
            updateMicToggleState();
        }
    }

    /**
     * Synchronized together with the flag, so two callers can never start capture twice in the
     * same resume cycle.
     */
    private synchronized void startLocalVideo() {
        if ( !localStartRequested ) {
            app.videoManager.setVideoCaptureDeviceAndStartLocal(frontCamera, localVideo);
            localStartRequested = true;
        }
    }

    /**
     * Closing the activity from the disconnected overlay hangs up the call.
     */
    @Click(R.id.closeButton)
    void onCloseClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            onHangUpClick();
        }
    }

    @Click(R.id.declineButton)
    void onCallBackClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            finish();
            EnumSet<VideoMedium> media = EnumSet.noneOf(VideoMedium.class);
            if (app.videoManager.willPublishAudio()) media.add(VideoMedium.AUDIO);
            if (app.videoManager.willPublishVideo()) media.add(VideoMedium.VIDEO);
            new DeferredEvent<>(
                    VideoSupportDeterminedEvent.class,
                    new VideoRequestedEvent(jid, VideoRequestedEvent.Role.CALLER, media, VideoRequestedEvent.RequestType.NEW_CALL)
            ).post();
        }
    }

    @OptionsItem(R.id.hangup)
    void onHangUpClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            // The callEnded guard sends the hang-up message at most once. The activity finishes
            // either way.
            if( !callEnded ){
                endCall("Hanging up", true);
                app.videoManager.sendHangUpMessage(jid);
            }
            finish();
        }
    }

    private void hideKeyboard(){
        // Skipped before views are injected, because the window token comes from rootView.
        if(rootView != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @UiThread
    void updateRemoteVideo(UserStateChangedEvent stateChange) {
        if(!stateChange.isConnected()){
            clearRemoteRenderer();
        }else{
            remoteHasConnected = true;
            lastRemoteCallEvent = null;
            if(stateChange.isVideoPublished() || stateChange.isAudioPublished() || stateChange.isScreenPublished()){
                remoteVideo.setVisibility(View.VISIBLE);
                hideDisconnectedOverlay();
            }

            VideoState state = app.videoManager.getCurrentState();
            String state_id = null;
            if(state.getRemoteScreenSink() != null) {
                state_id = state.getRemoteScreenSink().getSinkId();
            }
            else{
                if(state.getRemoteVideoSink() != null )
                    state_id = state.getRemoteVideoSink().getSinkId();
            }
            // An empty or missing sink id falls back to the avatar, as if nothing were published.
            if (StringUtils.isNotEmpty(state_id)) {
                setRemoteRenderer(state_id);
            }
            else {
                clearRemoteRenderer();
            }

        }
    }


    /**
     * Stops the renderer only when it already has a sink, then restarts it on the new one. Unlike
     * applyRemoteSink it does not pass a resolution.
     */
    private void setRemoteRenderer(String sinkId) {
        if (StringUtils.isNotBlank(remoteVideo.getSinkId())) {
            remoteVideo.stop();
        }
        remoteVideo.setSinkId(sinkId);
        remoteVideo.start();
        userAvatarImage.setVisibility(View.GONE);
        // Schedule hide of the toolbar
        scheduleToolbarHide();

    }

    /**
     * INVISIBLE keeps the view's layout space. Showing the toolbar also cancels a pending hide,
     * because no remote video is received any more.
     */
    private void clearRemoteRenderer() {
        remoteVideo.stop();
        remoteVideo.setVisibility(View.INVISIBLE);
        userAvatarImage.setVisibility(View.VISIBLE);
        // Show toolbar
        setToolbarVisibility(true);
    }

    /**
     * Uses the same screen-over-video preference as the event path, but reads the sinks from a
     * stored state. A disconnected state always clears the renderer.
     */
    private void updateRemoteVideo(VideoState videoState) {

        VideoSink rss = videoState.getRemoteScreenSink();
        VideoSink rvs = videoState.getRemoteVideoSink();

        if(videoState.isConnected() && rss != null){
            applyRemoteSink(rss);
        }else if(videoState.isConnected() && rvs != null){
            applyRemoteSink(rvs);
        }else{
            clearRemoteRenderer();
        }
    }

    private void applyRemoteSink(VideoSink videoSink) {
        if (StringUtils.isNotBlank(remoteVideo.getSinkId())) {
            remoteVideo.stop();
        }

        remoteVideo.setSinkId(videoSink.getSinkId());
        // The sink's known size is passed in before starting, because no frame size event may
        // arrive for a sink that is already running.
        remoteVideo.resolutionChanged(videoSink.getWidth(), videoSink.getHeight());
        remoteVideo.start();
        remoteVideo.setVisibility(View.VISIBLE);
        userAvatarImage.setVisibility(View.GONE);

        scheduleToolbarHide();
    }

    @Override
    public void onPause(){
        DebugLog.v(TAG, "Pausing");
        sensorManager.unregisterListener(this);

        app.videoManager.pause();

        // Local video has to be started again on resume
        localStartRequested = false;
        getSupportActionBar().show();
        setToolbarVisibility(true);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Created on every start and released in onStop, so the ring always uses a fresh player.
        outgoingCallRingtonePlayer = MediaPlayer.create(this, R.raw.call_outgoing);
        outgoingCallRingtonePlayer.setLooping(true);

        // Sticky registration delivers the most recent sticky event of each handled type right
        // away. A device list or full connection posted before this activity started can therefore
        // still reach its handlers.
        Event.eventBus.registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (outgoingCallRingtonePlayer != null) {
            outgoingCallRingtonePlayer.release();
            outgoingCallRingtonePlayer = null;
        }

        // The renderer is stopped only while the video system is initialized. onResume binds it
        // again.
        if (remoteVideo != null && app.videoManager.isVideoSystemInitialized()) {
            this.remoteVideo.stop();
        }

        // Unregistering means no event handler runs between onStop and the next onStart.
        Event.eventBus.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Scale our remote video view
        fitRemoteViewToVideo();
    }

    @OptionsItem(android.R.id.home)
    void onBackClicked() {
        // When the remote user's last event ended the call, leaving goes through hang-up.
        // Otherwise the activity just finishes and leaves the call running in the video manager.
        if(lastRemoteCallEvent != null && lastRemoteCallEvent.endsCall()) {
            onHangUpClick();
        }
        else {
            finish();
        }
    }

    @Click(R.id.audioToggleButton)
    void onAudioToggleClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            app.videoManager.toggleAudio();
            VideoState state = app.videoManager.getCurrentState();
            // A toggle counts as a tap, so the auto-hide timer restarts while remote video plays.
            if (isReceivingRemoteVideo(state)) {
                scheduleToolbarHide();
            }
            // Before connecting, the icon follows the intended audio setting. Once connected,
            // updateMicToggleState sets it from callbacks such as onPublishedMediumChange.
            if (!state.isConnected()) {
                int id = app.videoManager.willPublishAudio() ? R.drawable.ic_action_mic_on : R.drawable.ic_action_mic_off;
                audioToggleButton.setImageDrawable(getResources().getDrawable(id));
            }
        }
    }

    private boolean isReceivingRemoteVideo(VideoState state) {
        // Remote audio alone does not count, so the toolbar stays up during audio-only calls.
        return state.isConnected() && ( state.isRemoteMediumPublished(VideoMedium.VIDEO) || state.isRemoteMediumPublished(VideoMedium.SCREEN) );
    }

    @Click(R.id.videoToggleButton)
    void onVideoToggleClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            app.videoManager.toggleVideo();
            VideoState state = app.videoManager.getCurrentState();
            if (isReceivingRemoteVideo(state)) {
                scheduleToolbarHide();
            }
            updateVideoToggleState();
        }
    }

    @Click(R.id.outputSelectorButton)
    void onOutputSelectorClick(){
        if(phonePosition != PhonePosition.NEXT_TO_FACE) {
            // Only the speakerphone setting is flipped here. The icon changes when
            // onAudioOutputChanged reports the new output.
            app.videoManager.setUseSpeakerphone(!app.videoManager.isSpeakerphoneOn());
        }
    }


    @Click(R.id.cameraSwitchButton)
    void onCameraSwitchClick() {
        if(phonePosition != PhonePosition.NEXT_TO_FACE && videoDevices != null) {
            // Round robin over the devices: with three devices, index 2 becomes (2 + 1) % 3 = 0.
            currentDeviceIndex = (currentDeviceIndex + 1) % videoDevices.size();
            app.videoManager.setVideoCaptureDevice(videoDevices.get(currentDeviceIndex));
        }
    }

    @Click(R.id.upgradeButton)
    void onUpgradeButtonClick(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url)));
        // NEW_TASK opens the browser in its own task. When no app handles the URL, the error is
        // only logged.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(browserIntent);
        }catch (ActivityNotFoundException ex){
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. The avatar is refreshed only
     * when the event's user equals the one in this call.
     */
    public void onEventMainThread(UserProfileUpdatedEvent event) {
        if (user != null && user.equals(event.getUser())) {
            updateUserInfo();
        }
    }

    public void onEventMainThread(FullyConnectedEvent event) {
        // Ignored once the call has ended. Thanks to sticky registration it can run right after
        // onStart.
        if (!callEnded)
             initialize();
    }

    @SuppressLint("DefaultLocale")
    public void onEventMainThread(VideoCaptureDevicesFoundEvent event) {
        DebugLog.v(TAG, "Video capture devices found: %s", event);
        videoDevices = event.getDevices();
        for (int index = 0, n = videoDevices.size(); index < n; index++) {
            String lcDeviceName = videoDevices.get(index).getLabel().toLowerCase();
            if(lcDeviceName.contains("front")) {
                frontCamera = videoDevices.get(index);
                currentDeviceIndex = index;
                break;
            }
        }

        if(frontCamera != null){
            startLocalVideo();

            if(!app.videoManager.getCurrentState().isConnected() && !callEnded) {
                app.videoManager.connectToJid(jid);
            }
        }

        // Hide the switch button if we only have 1 device
        if(videoDevices.size() == 1) {
            cameraSwitchButton.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(VideoCallEvent event) {
        DebugLog.v(TAG, "Got video call event %s", event);

        // Events for other jids are ignored, as are events arriving before views exist.
        if(event.getJid() != null && event.getJid().equals(jid) && disconnectedOverlay != null){
            lastRemoteCallEvent = event.getType();
            if(VideoCallEvent.Type.DECLINED.equals(event.getType())){
                // A decline or a remote leave ends the call with the remote user's display name
                // and offers the dead-call buttons.
                endCall(String.format(getString(R.string.user_declined_the_call), userRepository.getDisplayName(jid)), true);
            }else if(VideoCallEvent.Type.LEFT.equals(event.getType())) {
                String msg = String.format(getString(R.string.user_ended_the_call), userRepository.getDisplayName(jid));
                endCall(msg, true);
            } else if (VideoCallEvent.Type.STARTED.equals(event.getType())) {
                // A restarted call clears the ended flag, so later state changes and device events
                // act on it again.
                callEnded = false;
            }
        }
    }

    @UiThread
    void endCall(String message) {
        endCall(message, true);
    }

    /**
     * Stops the ring and marks the call ended before the overlay is drawn, so later state messages
     * don't overwrite the ending text. newcall decides whether the close and call-back buttons
     * appear. The local preview is hidden and the manager's active call is ended.
     */
    void endCall(String message, boolean newcall) {
        stopOutgoingCallRing();

        callEnded = true;
        showDisconnectedOverlay(message, false, newcall);
        localVideo.setVisibility(View.GONE);

        app.videoManager.endActiveCall(false);
    }

    @UiThread
    void showVideoFeatureNotEnabled() {
        userAvatarImage.setVisibility(View.VISIBLE);
        setToolbarVisibility(true);
        endCall("RenriVik Basic doesn't support video calls.\n\nUpgrade to RenriVik Plus.", false);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showDisconnectedOverlay(String text, boolean includeProgress, boolean showDeadCallButtons){
        deadCallButtons.setVisibility(showDeadCallButtons ? View.VISIBLE : View.GONE);

        remoteVideo.setVisibility(View.INVISIBLE);

        if(disconnectedOverlay.getVisibility() != View.VISIBLE){
            disconnectedOverlay.setVisibility(View.VISIBLE);
        }

        disconnectedText.setText(text);
        progressBar.setVisibility(includeProgress ? View.VISIBLE : View.GONE);
    }

    @UiThread
    void hideDisconnectedOverlay(){
        // When the overlay is already GONE, nothing changes, including the dead-call buttons.
        if(disconnectedOverlay.getVisibility() != View.GONE){
            disconnectedOverlay.setVisibility(View.GONE);
            deadCallButtons.setVisibility(View.GONE);
        }
    }

    @Override
    @UiThread
    public void onConnectionLost(ConnectionLostEvent event) {
        // When a reconnect is coming, the toolbar is shown and then the hide is cancelled.
        // setToolbarVisibility(true) may itself schedule a hide, so this order keeps the bars
        // visible during the outage.
        if (event.isWillReconnect()) {
            setToolbarVisibility(true);
            cancelToolbarHide();

            // Show connection lost warning
            showDisconnectedOverlay(
                    "You're experiencing connection problems. Trying to reconnect...",
                    true,
                    false
            );
        }
        else {
            // A final loss only changes the overlay. callEnded stays false and no buttons are
            // offered.
            showDisconnectedOverlay(
                    "Video connection lost",
                    false,
                    false
            );
        }
    }

    @Override
    public void onDeviceListChanged(DeviceListChangedEvent event) {
    }

    @Override
    public void onMediaConnTypeChanged(MediaConnTypeChangedEvent event) {
    }

    @Override
    public void onMediaIssue(MediaIssueEvent event) {
    }

    @Override
    public void onMediaStats(MediaStatsEvent event) {
    }

    @Override
    public void onMediaStreamEvent(UserStateChangedEvent event) {

        // Stream and user events take the same path, so either one can attach or clear the remote
        // renderer.
        updateRemoteVideo(event);
    }

    @Override
    public void onMessage(MessageEvent event) {
    }

    @Override
    public void onMicActivity(MicActivityEvent event) {
    }

    @Override
    public void onMicGain(MicGainEvent event) {
    }

    @Override
    public void onUserEvent(UserStateChangedEvent event) {
        updateRemoteVideo(event);
    }

    /**
     * There are two TextureViews (one for local video, one for remote), one for each video stream.
     *
     * When we receive onVideoFrameSizeChanged events, we scale the TextureView
     * according to the aspect ratio and the available screen size.
     */
    @Override
    @UiThread
    public void onVideoFrameSizeChanged(VideoFrameSizeChangedEvent event) {
        Log.d(TAG, "onVideoFrameSizeChanged: " + event.toString());

        float vidHeight = event.getHeight();
        float vidWidth = event.getWidth();

        // Our remote video view needs to scale depending on the size the remote declares, as well as the size of the content frame
        if(event.getSinkId().equals(remoteVideo.getSinkId())) {
            this.remoteVideoHeight = vidHeight;
            this.remoteVideoWidth = vidWidth;
            fitRemoteViewToVideo();
            remoteVideo.resolutionChanged((int)vidWidth, (int)vidHeight);
        }else if(event.getSinkId().equals(app.videoManager.getLocalVideoSinkId())){
            // For local video, we just fit it to 1/4 of the screen's length.
            float scale = Math.max(displayHeight, displayWidth) / Math.max(vidHeight, vidWidth);

            float newWidth = vidWidth * (scale / 4);
            float newHeight = vidHeight * (scale / 4);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)newWidth, (int)newHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The right margin is 5 dp. The bottom margin is 55 dp above the toolbar or 5 dp
            // without it, which at density 3 is 165 or 15 pixels.
            lp.setMargins(0, 0, (int)(displayDensity * 5), (int)(toolbarVisible ? 55 * displayDensity : 5 * displayDensity));
            localVideo.setLayoutParams(lp);
        }
    }

    @UiThread
    void fitRemoteViewToVideo() {
        // Can only do this when all the values are available to compute
        if(remoteVideoHeight != 0 && remoteVideoWidth != 0) {
            // Determine on orientation
            int orientation = this.getResources().getConfiguration().orientation;

            int rootViewWidth = rootView.getWidth();
            int rootViewHeight = rootView.getHeight();

            int viewHeight;
            int viewWidth;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewWidth  = Math.max(rootViewWidth, rootViewHeight);
                viewHeight = Math.min(rootViewWidth, rootViewHeight);
            } else {
                viewWidth  = Math.min(rootViewWidth, rootViewHeight);
                viewHeight = Math.max(rootViewWidth, rootViewHeight);
            }

            // A wide frame fills the view's width, otherwise the frame fills the view from top to bottom
            float displayScale = 1;
            if (this.remoteVideoWidth > this.remoteVideoHeight) {
                displayScale = viewWidth / this.remoteVideoWidth;
            } else {
                displayScale = viewHeight / this.remoteVideoHeight;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(this.remoteVideoWidth * displayScale), (int)(this.remoteVideoHeight * displayScale));
            // -1 is RelativeLayout.TRUE, which turns the centering rule on.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            this.remoteVideo.setLayoutParams(lp);
        }
    }

    @Override
    @UiThread
    public void onVideoStateChange(VideoState oldState, VideoState newState) {
        DebugLog.v(TAG, "Video state changed");
        DebugLog.v(TAG, "Old state: %s", oldState);
        DebugLog.v(TAG, "New state: %s", newState);

        if (newState.hasError()) {
            endCall(newState.getError(), true);
        }
        else if (newState.isConnecting()) {
            if (isCaller)
                startOutgoingCallRing();

            showDisconnectedOverlay(getString(R.string.connecting_to_call), true, false);
            handler.removeCallbacks(callTimeoutHandler);
        }
        else if (newState.isDisconnecting()) {
            if (!callEnded)
                showDisconnectedOverlay(getString(R.string.disconnecting_from_call), true, false);

            stopOutgoingCallRing();
            handler.removeCallbacks(callTimeoutHandler);
        }
        else if (newState.isConnected() && newState.getRemoteMedia().isEmpty()) {
            final String format;
            // A caller whose remote never joined hears the ring and sees "calling". A callee whose
            // remote never joined sees "waiting". Losing all remote media after the remote had
            // joined is shown as connection problems.
            if (isCaller && !remoteHasConnected) {
                format = getString(R.string.calling_user);
                startOutgoingCallRing();
            } else if (!remoteHasConnected){
                format = getString(R.string.waiting_for_user);
            }
            else {
                format = getString(R.string.remote_user_connection_problems);
            }

            showDisconnectedOverlay(String.format(format, userRepository.getDisplayName(jid)), true, false);
            // 1 to 1 calls just timeout if the user couldn't get into the call in time.
            handler.postDelayed(callTimeoutHandler, CALL_TIMEOUT);
        }
        else if (!newState.isConnected() && !newState.isReconnecting()) {
            // A call ended through endCall keeps its ending text instead of the generic
            // disconnected message.
            if (!callEnded)
                showDisconnectedOverlay(getString(R.string.disconnected), false, false);

            stopOutgoingCallRing();
            handler.removeCallbacks(callTimeoutHandler);
        }
        else {
            // Reached for a connected call with remote media, or a reconnecting one. Both remove
            // the overlay and the ring.
            hideDisconnectedOverlay();
            stopOutgoingCallRing();
            handler.removeCallbacks(callTimeoutHandler);
        }
    }

    private void startOutgoingCallRing() {
        // Ringing is on unless the preference says otherwise. A player that is already playing is
        // left alone, so repeated states don't restart the sound.
        if (app.prefs.videoOutgoingRing().getOr(true) && outgoingCallRingtonePlayer != null && !outgoingCallRingtonePlayer.isPlaying()) {
            outgoingCallRingtonePlayer.start();
        }
    }

    private void stopOutgoingCallRing() {
        if (outgoingCallRingtonePlayer != null && outgoingCallRingtonePlayer.isPlaying()) {
            // Pausing and rewinding keeps the player prepared, so it can start again later. A
            // stopped MediaPlayer would have to be prepared again before playing.
            outgoingCallRingtonePlayer.pause();
            outgoingCallRingtonePlayer.seekTo(0);
        }
    }

    /**
     * Schedules the toolbar hide when remote video is received and refreshes
     * the toggle buttons.
     */
    @Override
    @UiThread
    public void onConnected() {
        if (isReceivingRemoteVideo(app.videoManager.getCurrentState()))
            scheduleToolbarHide();

        updateVideoToggleState();
        updateMicToggleState();
    }

    @Override
    @UiThread
    public void onDisconnected() {
        // The bars come back because no remote video is left to watch.
        setToolbarVisibility(true);
        updateVideoToggleState();
        updateMicToggleState();
    }

    /**
     * Switches the video or mic toggle button to reflect
     * the current state.
     */
    @Override
    @UiThread
    public void onPublishedMediumChange(VideoMedium medium) {
        // Any medium other than VIDEO, including SCREEN, refreshes the mic button.
        if(medium == VideoMedium.VIDEO){
            updateVideoToggleState();
        }else{
            updateMicToggleState();
        }
    }

    private void updateMicToggleState() {
        VideoState state = app.videoManager.getCurrentState();
        // && binds tighter than ||. While connected the icon shows whether audio is published, and
        // before connecting it shows the intended setting.
        boolean audioOn = state.isConnected() && state.isAudioPublished() || (!state.isConnected() && app.videoManager.willPublishAudio());
        int id = audioOn ? R.drawable.ic_action_mic_on : R.drawable.ic_action_mic_off;
        audioToggleButton.setImageDrawable(getResources().getDrawable(id));
    }

    private void updateVideoToggleState() {
        VideoState state = app.videoManager.getCurrentState();
        // Same rule as the mic button. Switching cameras is allowed only while video is on, and
        // the local preview follows the same flag.
        boolean videoOn = state.isConnected() && state.isVideoPublished() || (!state.isConnected() && app.videoManager.willPublishVideo());
        int id = videoOn ? R.drawable.ic_action_video_on : R.drawable.ic_action_video_off;
        cameraSwitchButton.setEnabled(videoOn);
        videoToggleButton.setImageDrawable(getResources().getDrawable(id));
        updateLocalVideoVisibility(videoOn);
    }

    /**
     * Set once the menu visibility listener was added, so it is only removed
     * when it was actually registered.
     */
    boolean addedMenuListener = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addedMenuListener = true;
        // Removal in onDetachedFromWindow happens only after this flag has been set.
        getSupportActionBar().addOnMenuVisibilityListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (addedMenuListener) {
            getSupportActionBar().removeOnMenuVisibilityListener(this);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // XOR marks the flags that changed. Example: last = LOW_PROFILE | HIDE_NAVIGATION and vis
        // = 0 gives HIDE_NAVIGATION in diff but not in vis, so the navigation bar reappeared and
        // the toolbar is shown.
        int diff = lastSystemUiVis ^ vis;
        lastSystemUiVis = vis;
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
                (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            setToolbarVisibility(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the root view brings the bars back, and that can schedule the next hide.
        setToolbarVisibility(true);
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        // Recorded so doScheduleToolbarHide skips hiding while a menu is open.
        menusOpen = isVisible;

        setToolbarVisibility(true);
    }

    /**
     * Shows or hides the action bar and bottom bar, switches the system UI to
     * full screen when hidden and moves the local video accordingly.
     */
    @SuppressLint("InlinedApi")
    @UiThread
    void setToolbarVisibility(boolean toolbarVisibility){
        DebugLog.v(TAG, "Setting toolbar visibility to %s", toolbarVisibility);
        this.toolbarVisible = toolbarVisibility;

        // The stable, full-screen layout flags stay on in both states, so the content lays out
        // behind the system bars and doesn't jump when they toggle.
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (!toolbarVisibility) {
            // When the toolbar goes invisible, we also engage lights out and hide the status bar.
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;

            getSupportActionBar().hide();
        }
        else {
            newVis |= View.SYSTEM_UI_FLAG_VISIBLE;
        }

        // Shown bars hide again only while remote video is received. Otherwise any pending hide is
        // removed and the bars stay.
        if (toolbarVisibility) {
            getSupportActionBar().show();
            VideoState state = app.videoManager.getCurrentState();
            // Hide the toolbar in a little bit
            if(state.isConnected() && isReceivingRemoteVideo(state)) {
                scheduleToolbarHide();
            }
            else if(handler != null) {
                handler.removeCallbacks(navHideRunnable);
            }
        }

        rootView.setSystemUiVisibility(newVis);

        // When we toggle the toolbar, we need to readjust the margin for our local video renderer to space
        // appropriately from the bottom bar, depending on it's visibility
        RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams) localVideo.getLayoutParams();
        lp.setMargins(0, 0,
                (int) (displayDensity * 5),
                (int) (toolbarVisible ? 55 * displayDensity : 5 * displayDensity)
        );
        localVideo.setLayoutParams(lp);

        bottomBar.setVisibility(toolbarVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * A single shared instance, so removeCallbacks in cancelToolbarHide and setToolbarVisibility
     * finds what doScheduleToolbarHide posted.
     */
    Runnable navHideRunnable = new Runnable() {
        @Override
        public void run() {
            setToolbarVisibility(false);
        }
    };

    /**
     * Schedules the toolbar hide. The toolbar will hide three seconds from now.
     */
    void scheduleToolbarHide() {
        // Cancelling first makes repeated calls restart the three-second timer instead of stacking
        // several hides.
        cancelToolbarHide();
        doScheduleToolbarHide();
    }

    @UiThread
    void doScheduleToolbarHide(){
        // Nothing is posted while a menu is open or before onCreate has created the handler.
        if (handler != null && !menusOpen) {
            DebugLog.v(TAG, "Scheduling toolbar hide in 3 seconds");
            handler.postDelayed(navHideRunnable, 3000);
        }
    }

    /**
     * Cancels any scheduled hide on the toolbar.
     */
    @UiThread
    void cancelToolbarHide() {
        if(handler != null) {
            DebugLog.v(TAG, "Canceling scheduled toolbar hide");
            handler.removeCallbacks(navHideRunnable);
        }
    }

    /**
     * Shows the local video only while the camera is on and the call hasn't ended.
     */
    public void updateLocalVideoVisibility(boolean cameraOn) {
        localVideo.setVisibility((cameraOn && !callEnded) ? View.VISIBLE : View.GONE);
    }

    /**
     * The video session was reconnected; once the XMPP connection is fully
     * connected again, check whether the call still exists.
     */
    @Override
    public void onSessionReconnected(SessionReconnectedEvent sessionReconnectedEvent) {
        DebugLog.v(TAG, "Video session was reconnected. Checking if call still exists...");
        // Set before the deferred check is queued, so verifyCallExistence sees the flag when it
        // runs.
        callExistenceUnknown = true;

        app.postWhenFullyConnected(new Runnable() {
            @Override
            public void run() {
                verifyCallExistence();
            }
        });
    }

    @Override
    public void onSpeechActivity(SpeechActivityEvent speechActivityEvent) {
    }

    @Override
    public void onSubscribersCountChanged(SubscribersCountChangedEvent subscribersCountChangedEvent) {
    }

    @Override
    public void onAudioOutputChanged(AudioOutput newOutput) {
        Drawable buttonImage = null;
        if (newOutput == AudioOutput.SPEAKER) {
            buttonImage = getResources().getDrawable(R.drawable.ic_action_speaker);
        } else if (newOutput == AudioOutput.BLUETOOTH) {
            buttonImage = getResources().getDrawable(R.drawable.ic_action_bluetooth);
        } else if (newOutput == AudioOutput.HANDSET) {
            buttonImage = getResources().getDrawable(R.drawable.ic_action_handset);
        } else if (newOutput == AudioOutput.HEADSET) {
            buttonImage = getResources().getDrawable(R.drawable.ic_action_headphones);
        }
        outputSelectorButton.setImageDrawable(buttonImage);
    }

    @Override
    public void onReconnectExpired() {
        // Ends the call with the dead-call buttons, so the user can call back or close.
        endCall("Unable to reconnect. Check your connection and try again.", true);
    }

    /**
     * Finishes this activity whenever the FINISH_NON_BACKSTACK broadcast arrives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver selfDestructReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renrivik.intent.FINISH_NON_BACKSTACK".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private final Runnable callTimeoutHandler = new Runnable() {
        @Override
        public void run() {
            // The state is checked again when the timeout fires, so a remote user who joined in
            // the meantime keeps the call.
            final VideoState videoState = app.videoManager.getCurrentState();
            if (videoState.isConnected() && videoState.getRemoteMedia().isEmpty()) {
                // User not joined in time
                app.videoManager.sendHangUpMessage(jid);
                endCall(String.format(getString(R.string.user_not_available), userRepository.getDisplayName(jid)), true);
            }
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {}
}
