/*
 * Hosts the signed-in screen: a left menu drawer wrapped around a main frame, where lobby, chat
 * and history-search fragments are swapped in one at a time and currentFragment and
 * currentFragmentTag track which one is shown. It registers on the application's event bus in
 * onResume and unregisters in onDestroy. Connection events recolor the action bar, update the
 * subtitle and toggle the reconnect frame, and once the connection is complete it picks a fragment
 * to show. Pending chat or video requests stored on the application object are taken up in
 * onResumeFragments. Video requests wait in eventPendingVideoInitialization until the video system
 * is initialized and are then handed to app.postWhenFullyConnected.
 */
package com.renrivik.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.ShareTargetSelectionDialog;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.ConnectStartedEvent;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.HistorySearchRequestedEvent;
import com.renrivik.events.ImmediateReconnectRequestedEvent;
import com.renrivik.events.InitialHistoryLoadFailedEvent;
import com.renrivik.events.LobbyRequestedEvent;
import com.renrivik.events.ManualDisconnectRequestedEvent;
import com.renrivik.events.VideoRequestedEvent;
import com.renrivik.events.VideoSupportDeterminedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.services.ConnectionService_;
import com.renrivik.util.DebugLog;
import com.renrivik.util.Helpers;
import com.renrivik.video.VideoMedium;

import java.util.EnumSet;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

@EActivity
public class SignedInActivity extends SherlockFragmentActivity implements IActivityStateMonitor {
    /**
     * Used both as the history-search fragment tag and as its back-stack entry name, so
     * onBackPressed and popSearchFragment can find it.
     */
    public final static String HISTORY_SEARCH = "historySearch";
    private static final String TAG = "SignedInActivity";
    @App
    RenriVikApplication app;
    /**
     * Saved across recreation, so switchFragment leaves only the first fragment ever shown off the
     * back stack, not the first after each restore.
     */
    @InstanceState
    boolean hasSpawnedAnyFragments;

	@Extra
	String initialChatJid;
	
    /**
     * True between onResume and onPause; isActive reports it.
     */
    protected boolean _isActive = false;
    /**
     * Filled lazily by getReconnectNowFrame; shown during a reconnect countdown and hidden once
     * connecting starts or succeeds.
     */
    FrameLayout reconnectNowFrame;
    /**
     * The same drawable instance is set on the action bar and later tinted or cleared, so the
     * color methods only work after onCreate has assigned it.
     */
    private Drawable actionBarBackground;
    /**
     * Assigned only through setCurrentFragment; switchFragment does not set it, so it can lag
     * behind what the main frame holds.
     */
    private Fragment currentFragment;
    /**
     * Set by setCurrentFragmentTag and openChat and cleared by popCurrentJidFragment;
     * switchFragment compares against it to avoid re-adding the fragment already on display.
     */
    private String currentFragmentTag;
    protected MenuDrawer leftMenu;

    /**
     * When this is ACTION_SEND, switchFragment adds nothing to the back stack and the connect
     * handler does not pick a fragment.
     */
    private String intentAction;

    /**
     * Set in onResumeFragments when the saved focus chat cannot be joined yet; the
     * FullyConnectedEvent handler tries it first.
     */
    private String jidToTryWhenConnected;

    /**
     * Only one request is held; a second request made before the video system is ready replaces
     * the first.
     */
    private VideoRequestedEvent eventPendingVideoInitialization;
    
    /**
     * Lets the saved-focus logic in onResumeFragments run once per creation, on the first pass
     * that finds no pending chat or video.
     */
    private boolean justStarted;

    /**
     * Lets onConfigurationChanged rebuild the menu only when the width crosses the threshold, not
     * on every change.
     */
    private boolean usingWideFormat = false;

    @Override
    public boolean isActive() {
        return  _isActive;
    }

    public void setCurrentFragment(Fragment fragment) {
    	currentFragment = fragment;	
    }
    
    public void setCurrentFragmentTag(String tag) {
    	currentFragmentTag = tag;
    }

    /**
     * ObjectUtils.equals treats two nulls as equal, so isCurrentJid(null) is true while no tag is
     * set.
     */
    public boolean isCurrentJid(String jid) {
        return ObjectUtils.equals(currentFragmentTag, jid);
    }

    public void setOnDrawerStateChangeListener(final MenuDrawer.OnDrawerStateChangeListener onDrawerStateChangeListener) {
        leftMenu.setOnDrawerStateChangeListener(onDrawerStateChangeListener);
    }

    public ActionBarSherlock getActionBarSherlock() {
        return getSherlock();
    }

    /**
     * If the view is not found the null is not cached, so the lookup is retried on the next call.
     */
    public FrameLayout getReconnectNowFrame() {
        if (reconnectNowFrame == null)
            reconnectNowFrame = (FrameLayout) findViewById(R.id.reconnectNowFrame);
        return reconnectNowFrame;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is added, so this precedes
    	// super.onCreate and the menu setup below.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	super.onCreate(savedInstanceState);
    	intentAction = getIntent().getAction();
    	
        // Initializes video here only if the manager reports it is ready; otherwise pending video
        // requests wait for VideoSupportDeterminedEvent or the connected event.
        if (app.videoManager.videoSystemReadyForInitialization())
    		app.initializeVideoSystem();
    	
    	actionBarBackground = getResources().getDrawable(R.drawable.ab_solid_renrivik);
        getSupportActionBar()
            .setBackgroundDrawable(actionBarBackground);

        justStarted = true;

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);

        // Use a static menu on a wide screen (Honeycomb tablet or better)
        if (Build.VERSION.SDK_INT >= 13 && (metrics.widthPixels / metrics.density) >= 840) {
            usingWideFormat = true;
            setUpStaticLeftMenu();
        }
        else{
            usingWideFormat = false;
            setUpSlidingLeftMenu();
        }

        // After a start that was not clean, null with POP_BACK_STACK_INCLUSIVE pops every
        // back-stack entry. A failure is logged and ignored, and the flag is set either way so
        // later creations skip this.
        if (!app.hadCleanStart()) {
            try {
                getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            catch (Exception ex) {
                Log.w(TAG, "An exception occurred while clearing the back stack", ex);
            }

            app.setCleanStart(true);
        }

        ((Button) findViewById(R.id.reconnectNowButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReconnectNowClicked();
            }
        });
    }

    /**
     * Attaches an overlay drawer. An existing signedInView is detached from its parent and moved
     * into the drawer; otherwise the signed_in layout is inflated there. Bezel mode opens the menu
     * by dragging from the screen edge, and the home button toggles it through onHomeSelected.
     */
    private void setUpSlidingLeftMenu() {
        View signedInView = (View) findViewById(R.id.signedInView);
        leftMenu = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 0);
        if (signedInView != null) {
            ViewGroup parent = (ViewGroup) signedInView.getParent();
            parent.removeView(signedInView);
            leftMenu.setContentView(signedInView);
        } else {
            leftMenu.setContentView(R.layout.signed_in);
        }
        leftMenu.setMenuView(R.layout.drawer_layout);
        leftMenu.setMenuSize(getResources().getDimensionPixelSize(R.dimen.slidingmenu_width));
        leftMenu.setSlideDrawable(R.drawable.ic_drawer);
        leftMenu.setDrawerIndicatorEnabled(true);
        leftMenu.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        leftMenu.setDropShadow(R.drawable.shadow);
        leftMenu.setDropShadowSize(getResources().getDimensionPixelSize(R.dimen.shadow_width));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Climbs from signedInView to the highest ancestor whose parent is still a ViewGroup and moves
     * that into the drawer. If signedInView sits in A, A in B, and B's parent is not a ViewGroup,
     * A is moved out of B. The indicator and home-up are off because the menu stays visible.
     */
    private void setUpStaticLeftMenu() {
        View signedInView = (View) findViewById(R.id.signedInView);
        leftMenu = MenuDrawer.attach(this, MenuDrawer.Type.STATIC, Position.LEFT, 0);
        leftMenu.setDrawingCacheEnabled(false);

        if (signedInView != null) {
            // Move the outermost view below the root into the drawer's content area
            ViewGroup parent = (ViewGroup) signedInView.getParent();
            while (parent.getParent() instanceof ViewGroup) {
                signedInView = parent;
                parent = (ViewGroup) parent.getParent();
            }
            parent.removeView(signedInView);
            leftMenu.setContentView(signedInView);
        } else {
            leftMenu.setContentView(R.layout.signed_in);
        }
        leftMenu.setMenuView(R.layout.drawer_layout);
        leftMenu.setMenuSize(getResources().getDimensionPixelSize(R.dimen.slidingmenu_width));
        leftMenu.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses screenWidthDp directly, with the same 840 dp threshold as onCreate, so both paths
        // pick the same layout for the same width.
        if (Build.VERSION.SDK_INT >= 13 && newConfig.screenWidthDp >= 840) {
            if (!usingWideFormat) {
                usingWideFormat = true;
                setUpStaticLeftMenu();
            }
        }
        else if (usingWideFormat) {
            usingWideFormat = false;
            setUpSlidingLeftMenu();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reuses a lobby fragment still held by the fragment manager, so returning to the lobby keeps
     * its state; otherwise it builds a new one.
     */
    private Fragment getLobbyFragment() {
        Fragment result = getSupportFragmentManager().findFragmentByTag("lobby");
        if (result == null)
        	result = LobbyFragment_.builder().build();
        
        return result;
    }

    private String activeQuery;
    private ChatHost activeQueryHost;

    /**
     * A new fragment gets the active query at creation; an existing one is returned unchanged, and
     * goToHistorySearch sets the query on it afterwards.
     */
    private HistorySearchFragment getHistorySearchFragment() {
        Fragment result = getSupportFragmentManager().findFragmentByTag(HISTORY_SEARCH);
        if (result == null) {
            result = HistorySearchFragment_.builder().build();
            ((HistorySearchFragment)result).setQueryAndChatHost(activeQuery, activeQueryHost);
        }
        else
        	result = (HistorySearchFragment)result;

        return (HistorySearchFragment)result;
    }

    /**
     * While history search is shown it may consume the back press itself. Otherwise default
     * handling runs, and if that throws IllegalStateException the screen falls back to the lobby
     * instead of crashing.
     */
    @Override
    public void onBackPressed() {
        if (currentFragmentTag != HISTORY_SEARCH ||
            !((HistorySearchFragment)currentFragment).handleBackButtonPress()) {
            try {
                super.onBackPressed();
            }
            catch (IllegalStateException ex) {
                Log.w(TAG, "Hitting the back button blew things up for no apparent reason", ex);
                goToLobby();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _isActive = false;
        // Pairs with startSync in onResume, so cookies are synced only while the screen is in
        // front.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((RenriVikApplication)getApplicationContext()).setCurrentActivity(this);
        _isActive = true;

        // onResume runs many times but unregistering happens only in onDestroy, so the check
        // prevents a second registration. Sticky registration delivers the last sticky events at
        // once, bringing the screen up to date with the connection state.
        if (!app.eventBus.isRegistered(this))
            app.eventBus.registerSticky(this);

        // Start the connection service
        this.startService(ConnectionService_.intent(this).get().putExtra("autoReconnect", true));
        if (app.isConnected())
            useOnlineActionBarColor();
        else
            useOfflineActionBarColor();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Order of precedence: a pending chat, then a pending video call, then, once after
        // creation, the saved focus chat. This is joined now if fully connected, or deferred to
        // the FullyConnectedEvent handler.
        if (StringUtils.isNotBlank(app.getPendingChatJid()))
            handlePendingChatJid();
        else if (StringUtils.isNotBlank(app.getPendingVideoJid()))
            handlePendingVideoJid();
        else if (justStarted) {
            justStarted = false;

            if (currentFragment == null && StringUtils.isNotBlank(app.prefs.jidToFocus().get()) && StringUtils.isBlank(app.getPendingChatJid())) {
                if (!app.isFullyConnected)
                    jidToTryWhenConnected = app.prefs.jidToFocus().get();
                else
                    app.joinChatIfInAutoJoinList(app.prefs.jidToFocus().get());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onResume; events are delivered until the activity is
        // destroyed, even while paused.
        app.eventBus.unregister(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // You've interacted with the app, so this session should definitely be active
        ((RenriVikApplication)getApplication()).setAnotherSessionHasPriority(false);
    }

    public void onEventMainThread(LobbyRequestedEvent event) {
        // Clears the saved focus so the next start or connection does not reopen a chat the user
        // left for the lobby.
        app.prefs.jidToFocus().remove();
        goToLobby();
    }

    public void onEventMainThread(HistorySearchRequestedEvent event) {
        // Only EXECUTE replaces the query; other request types reopen search with the previous
        // query and host.
        if (event.getType() == HistorySearchRequestedEvent.Type.EXECUTE) {
        	activeQuery = event.getQuery();
        	activeQueryHost = event.getChatHost();
        }
   
        goToHistorySearch();
    }

    public void onEventMainThread(final InitialHistoryLoadFailedEvent event) {
        // Failures for chats other than the current one are ignored.
        if (event.getJid().equals(app.currentJid)) {
            goToLobby();
            new AlertDialog.Builder(this).
            setCancelable(true).
            setMessage("Could not load chat history (your connection may be too slow). Try again later.").
            show();

            getSherlock().setProgressBarIndeterminateVisibility(false);
        }
    }

    public void onEventMainThread(final FullyConnectedEvent e) {
        useOnlineActionBarColor();
        getSherlock().setProgressBarIndeterminateVisibility(false);

        // A pending share asks for a target once connected.
        if (app.hasPendingShare()) {
            ShareTargetSelectionDialog shareTargetSelectionDialog = new ShareTargetSelectionDialog();
            shareTargetSelectionDialog.show(getSupportFragmentManager(), "shareTargetSelectionDialog");
        }

        // A fragment is chosen only when none is shown and the screen was not launched by a share.
        // It tries the deferred chat, then the saved focus chat if no chat is pending, then the
        // lobby. When a chat is pending, none is chosen here because onResumeFragments handles it.
        if (currentFragment == null && !Intent.ACTION_SEND.equals(intentAction)) {
            boolean chatJoined = false;
            if (jidToTryWhenConnected != null)
                chatJoined = app.joinChatIfInAutoJoinList(jidToTryWhenConnected);

            String lastKnownJid = app.prefs.jidToFocus().get();
            if (!chatJoined && StringUtils.isNotBlank(lastKnownJid) && StringUtils.isBlank(app.getPendingChatJid())) {
                chatJoined = app.joinChatIfInAutoJoinList(lastKnownJid);
            }

            if (!chatJoined && StringUtils.isBlank(app.getPendingChatJid()))
                switchFragment(getLobbyFragment(), "lobby");
        }

        if (eventPendingVideoInitialization != null && app.videoManager.isVideoSystemInitialized())
            postPendingVideoEvent();
    }

    /**
     * Delivered on the posting thread, not the main thread; the synchronized postPendingVideoEvent
     * guards the shared field.
     */
    public void onEvent(final VideoSupportDeterminedEvent e) {
        if (eventPendingVideoInitialization != null)
            postPendingVideoEvent();
    }

    public void onEventMainThread(RenriVikApplication.CorruptedUpdateEvent e) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Corrupted upgrade");
        alertDialog.setMessage("It appears you received " +
                "a corrupt upgrade from Google Play. RenriVik " +
                "should continue to work for text chat, " +
                "but video calling will not work until you " +
                "uninstall and reinstall the app. " +
                "Sorry for the inconvenience.");
        // The neutral button only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        alertDialog.show();
    }

    /**
     * Synchronized because it is called from both a main-thread and a posting-thread handler. The
     * null check makes a second caller return after the first has cleared the field, so the
     * request is forwarded at most once.
     */
    private synchronized void postPendingVideoEvent() {
        if (eventPendingVideoInitialization == null)
            return;

        DebugLog.v(TAG, "Posting pending video event: %s", eventPendingVideoInitialization);

        app.postWhenFullyConnected(eventPendingVideoInitialization);

        eventPendingVideoInitialization = null;
    }

    public void onEvent(final XMPPConnectionLostEvent e){
        useOfflineActionBarColor();
    }


    public void onEventMainThread(final XMPPConnectingEvent e){
        getSherlock().setProgressBarIndeterminateVisibility(true);
        setSubtitle("Connecting...");
        getReconnectNowFrame().setVisibility(View.GONE);
    }

    public void onEventMainThread(final XMPPConnectionFailedEvent e){
        setSubtitle(e.getMessage());
    }

    /**
     * A fragment implementing IActionBarTitleContext gets the subtitle itself; otherwise it goes
     * on the action bar.
     */
    private void setSubtitle(String subtitle) {
        if (currentFragment != null && currentFragment instanceof IActionBarTitleContext)
            ((IActionBarTitleContext) currentFragment).setSubtitle(subtitle);
        else
            getSupportActionBar().setSubtitle(subtitle);
    }

    public void onEventMainThread(final XMPPConnectionEstablishedEvent e){
        setSubtitle("Loading open chats...");
        getReconnectNowFrame().setVisibility(View.GONE);
    }

    public void onEventMainThread(final ConnectStartedEvent event) {
        setSubtitle("Connecting...");
        getReconnectNowFrame().setVisibility(View.GONE);
    }

    public void onEventMainThread(final ConnectProgressEvent event) {
        // Shows the formatted countdown and the reconnect button, which skips the wait.
        setSubtitle("Retrying in " + app.helpers.formatDuration(event.getSecondsLeftToReconnect()));
        getReconnectNowFrame().setVisibility(View.VISIBLE);
    }

    @UiThread
    void useOfflineActionBarColor(){
        actionBarBackground.setColorFilter(Helpers.GRAYSCALE_FILTER);
    }

    @UiThread
    void useOnlineActionBarColor(){
        actionBarBackground.clearColorFilter();
    }

    protected void goToLobby() { this.goToLobby(true); }

    /**
     * If the lobby is already shown, only the menu closes. Otherwise it switches and sets the
     * current chat to the lobby address; popCurrentJidFragment passes false so no back-stack entry
     * is added.
     */
    protected void goToLobby(boolean addToBackStack) {
        if(currentFragment instanceof LobbyFragment){
            leftMenu.closeMenu();
        }else{
            switchFragment(getLobbyFragment(), "lobby", addToBackStack);
            app.setCurrentJid("lobby@chat.renrivik.com");
        }
    }

    /**
     * When search is already current, only the menu closes, but the query set above still takes
     * effect.
     */
    protected void goToHistorySearch() {
        HistorySearchFragment historySearchFragment = getHistorySearchFragment();
        historySearchFragment.setQueryAndChatHost(activeQuery, activeQueryHost);

        if(currentFragment == historySearchFragment) {
            leftMenu.closeMenu();
        } else {
            switchFragment(historySearchFragment, HISTORY_SEARCH);
            showContent();
        }
    }

    /**
     * Cleared right after joining so the next resume does not join again.
     */
    private void handlePendingChatJid() {
        DebugLog.d(TAG, "Handling pending chat jid: %s", app.getPendingChatJid());

        app.joinChat(app.getPendingChatJid(), true);
        app.clearPendingChatJid();
    }

    /**
     * All three pending values are cleared before acting so a later resume cannot repeat the
     * request. CALL_BACK and ANSWER start a call as CALLER and DECLINE does nothing. Any other
     * action, including null, shows the incoming call dialog once fully connected.
     */
    private void handlePendingVideoJid() {
        final String scopeJid = app.getPendingVideoJid();
        final String action = app.getPendingVideoAction();
        final EnumSet<VideoMedium> media = app.getPendingVideoMedia();

        app.setPendingVideoJid(null);
        app.setPendingVideoAction(null);
        app.clearPendingVideoMedia();

        if ("com.renrivik.intent.CALL_BACK".equals(action) || "com.renrivik.intent.ANSWER".equals(action)) {
            final VideoRequestedEvent videoRequestedEvent = new VideoRequestedEvent(scopeJid, VideoRequestedEvent.Role.CALLER, media, VideoRequestedEvent.RequestType.NEW_CALL);
            postWhenVideoInitialized(videoRequestedEvent);
        }
        else if (!"com.renrivik.intent.DECLINE".equals(action))
            app.postWhenFullyConnected(new Runnable() {
	            @Override
	            public void run() {
	            	app.showIncomingCallDialog(scopeJid, media);
	            }
            });
    }

    /**
     * If video is not ready, the request waits in the single pending slot for
     * VideoSupportDeterminedEvent or FullyConnectedEvent.
     */
    private void postWhenVideoInitialized(final VideoRequestedEvent videoRequestedEvent) {
        if (app.videoManager.isVideoSystemInitialized()) {
            DebugLog.v(TAG, "Video system initialized, setting event to post when fully connected: %s", videoRequestedEvent);
            app.postWhenFullyConnected(videoRequestedEvent);
        }
        else {
            DebugLog.v(TAG, "Video system not initialized, setting event to pending: %s", videoRequestedEvent);
            this.eventPendingVideoInitialization = videoRequestedEvent;
        }
    }

    @SuppressLint("InlinedApi")
    @OptionsItem(android.R.id.home)
    void onHomeSelected() {
        // Both the sliding and static layouts route the home button here, although the static one
        // hides it.
        leftMenu.toggleMenu();
    }

    @OptionsItem(R.id.photo_sign_out)
    void onSignOutSelected() {
        app.eventBus.post(new ManualDisconnectRequestedEvent());
    }

    @OptionsItem(R.id.photo_settings)
    void onSettingsSelected(){
        SettingsActivity_.intent(this).start();
    }

    @OptionsItem(R.id.photo_about)
    void onAboutSelected() {
        AboutActivity_.intent(this).start();
    }

    @OptionsItem(R.id.photo_feedback)
    void onFeedbackSelected() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/feedback"));
        // A new task is needed because the page opens outside this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onReconnectNowClicked() {
        app.eventBus.post(new ImmediateReconnectRequestedEvent());
    }

    /**
     * switchFragment compares against the old tag before it is updated here, so reopening the chat
     * already shown only closes the menu.
     */
    public void openChat(String currentJid) {
        switchFragment(ChatFragment_.builder().jid(currentJid).build(), currentJid);
        currentFragmentTag = currentJid;
        app.setCurrentJid(currentJid);
    }

    private void switchFragment(Fragment fragment, String tag) {
        switchFragment(fragment, tag, true);
    }

    /**
     * A repeated tag only closes the menu. Otherwise whatever the main frame holds is removed and
     * the new fragment added, with the back-stack entry named by the tag so popJidFragment and
     * popSearchFragment can find it. commitAllowingStateLoss lets this run after state is saved,
     * at the risk of losing the change on restore.
     */
    private void switchFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (tag != null && tag.equals(currentFragmentTag)) {
            leftMenu.closeMenu();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.mainFrame);
            if (currentFrag != null) {
                DebugLog.i(TAG, "Changing fragment from %s to %s", currentFrag.getTag(), tag);
                transaction.remove(currentFrag);
            }
            else
                DebugLog.i(TAG, "Showing fragment %s", tag);

            transaction.add(R.id.mainFrame, fragment, tag);

            // The first fragment shown is never put on the back stack.
            // If the app was started by sharing something, back navigation is not allowed.
            if (addToBackStack && hasSpawnedAnyFragments && !Intent.ACTION_SEND.equals(intentAction))
                transaction.addToBackStack(tag);

            transaction.commitAllowingStateLoss();
            hasSpawnedAnyFragments = true;
        }
    }

    public void popSearchFragment() {
        // Inclusive pop removes the named entry and every entry above it.
        getSupportFragmentManager().popBackStack(HISTORY_SEARCH, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popJidFragment(String jid) {
        getSupportFragmentManager().popBackStack(jid, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // An alternative to onBackPressed for really exiting a fragment while still having it available in the back stack
    public void popCurrentJidFragment() {
        currentFragmentTag = null;

        // If there are no more chats in the back stack, then close the chat and go back to the lobby
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            goToLobby(false);
        }
        else
            getSupportFragmentManager().popBackStack();
    }

    public void showContent() {
        // On the static layout the menu stays visible, so closing it matters only for the sliding
        // drawer.
        leftMenu.closeMenu();
    }

    public void showMenu() {
        leftMenu.openMenu();
    }
}
