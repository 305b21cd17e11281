/*
 * Hosts the chat list screen and, when the layout is dual-pane, a message list for one chat in the
 * right-hand container. onCreate injects dependencies, finds the views and fragments, sets up the
 * drawer, picks a chat to show, registers a local receiver for the push registration broadcast and
 * starts push registration when Play services are available. mCurrentFragment holds the chat shown
 * in the right pane; showChat, hideChat, getJid, closeChat and onConfigurationChanged all read or
 * replace it, moving an open chat between the pane and a separate screen when a tablet changes
 * layout. Static createIntent helpers build the intents that open this screen, focus a chat or
 * show an error snackbar.
 */
package com.renrivik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.atlassian.android.core.logging.Sawyer;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.events.ChatJoinRequestedAfterConnectEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FlagStickyEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.events.StickyEvent;
import com.renrivik.fragment.ChatListFragment;
import com.renrivik.fragment.MessageListFragment;
import com.renrivik.fragment.NavigationDrawerFragment;
import com.renrivik.fragment.OpenChatsFragment;
import com.renrivik.gcm.GCMManager;
import com.renrivik.http.model.FlagResponse;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.IntentUtils;
import com.renrivik.view.ConnectionStateView;
import com.renrivik.view.Flag;
import com.newrelic.agent.android.NewRelic;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;

public class HomeActivity extends MediaPickableChatActivity {

  private static final String TAG = HomeActivity.class.getName();

  /**
   * Intent action that onNewIntent matches before showing the error snackbar; createErrorIntent
   * and createErrorIntentWithUndo set it.
   */
  private static final String ACTION_SHOW_ERROR_MESSAGE = "errorMessage";

  /**
   * Extra key for a chat JID to focus; getJidToShow reads it from the launching intent, and
   * onNewIntent reads it from intents delivered to a running instance.
   */
  private static final String ARG_JID_TO_FOCUS = "ARG_JID_TO_FOCUS";

  /**
   * When this extra holds a JID, showSnackBar adds an undo action that rejoins that chat.
   */
  public static final String EXTRA_ERROR_JID = "errorMessageJidArg";

  public static final String EXTRA_ERROR_MESSAGE = "errorMessageArg";
  DrawerLayout mDrawerLayout;
  @Inject public RepositoryManager repoManager;
  @Inject GCMManager gcmManager;
  /**
   * The injector also assigns the superclass field of the same name, so both fields are set from
   * the same provider.
   */
  @Inject RenriVikApplication app;
  @Inject AppStateManager appState;
  @Inject AuthenticationManager authManager;
  @Inject RenriVikPrefs prefs;
  View rightContent;
  NavigationDrawerFragment drawerFragment;
  OpenChatsFragment openChatsFragment;
  /**
   * Registered at most once by registerReceiver; isReceiverRegistered lets onDestroy unregister
   * only if registration happened.
   */
  private BroadcastReceiver mRegistrationBroadcastReceiver;
  private boolean isReceiverRegistered;
  private ActionBarDrawerToggle drawerToggle;
  Toolbar toolbar;
  ConnectionStateView connectionStateView;
  /**
   * Set only by the dual-pane branch of showChat and cleared by hideChat, so in single-pane mode
   * it stays null.
   */
  private MessageListFragment mCurrentFragment;
  /**
   * Request code handed to the Play services error dialog; the dialog's result comes back through
   * onActivityResult.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  /**
   * Given to the open chats fragment; a click goes through showChat(jid), which never adds the
   * chat to the back stack.
   */
  private final ChatListFragment.ChatClickListener mChatClickListener =
      new ChatListFragment.ChatClickListener() {
        @Override public void onChatClick(String jid) {
          showChat(jid);
        }
      };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection has to come before setupViews, which reads appState, repoManager and app while
    // choosing a chat to show.
    RenriVikApplication.getComponent(this).inject(this);
    setContentView(R.layout.home_activity);
    setupViews();

    NewRelic.setInteractionName(HomeActivity.class.getSimpleName());
    setTitle(R.string.chats);

    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        prefs.GCMTokenToServer().get();
      }
    };
    registerReceiver();
    // checkPlayServices may show a resolution dialog or finish the activity; the registration ID
    // is fetched only when it reports success.
    if (checkPlayServices()) {
      gcmManager.fetchRegistrationID();
    }
  }

  void setupViews() {
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    connectionStateView = (ConnectionStateView) findViewById(R.id.connection_state_view);
    rightContent = findViewById(R.id.right_content);
    openChatsFragment = (OpenChatsFragment) getSupportFragmentManager().findFragmentById(R.id.openChatsFragment);
    drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    toolbar = (Toolbar) findViewById(R.id.home_toolbar);
    // Both fragments come from the inflated layout, so this call and later uses of
    // openChatsFragment assume the layout declares it.
    openChatsFragment.setClickListener(mChatClickListener);

    // Give the elevation hack view a 4dp elevation where the layout has one
    View elevationHack = findViewById(R.id.elevation_hack);

    if (elevationHack != null) {
      ViewCompat.setElevation(elevationHack, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
    }

    updateNavigationDrawer();
    toggleRightContentVisibility();
    if (Event.eventBus.getStickyEvent(PendingShareRequestedEvent.class) != null) {
      // a share is pending, so don't reopen the latest chat
      appState.clearLatestJid();
    } else {
      showMostRecentChat();
    }
  }

  /**
   * Only tablets switch the right pane; on other devices its visibility stays as the layout
   * defines it.
   */
  private void toggleRightContentVisibility() {
    if (isTablet()) {
      rightContent.setVisibility(isDualPane() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * commitAllowingStateLoss lets removal happen even after state is saved, and
   * executePendingTransactions applies it at once so clearing mCurrentFragment matches what is on
   * screen.
   */
  public void hideChat() {
    if (mCurrentFragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(mCurrentFragment);
      transaction.commitAllowingStateLoss();
      transaction.disallowAddToBackStack();
      fragmentManager.executePendingTransactions();
      mCurrentFragment = null;
    }
  }

  /**
   * Tries the intent's focus extra first, then the last remembered chat, and drops any JID the
   * repository has no chat host for. Only in dual pane does an empty result fall back to the first
   * active chat. Example: no extra, remembered "a" with no host gives null; dual pane then returns
   * the first active chat, single pane returns null and nothing is opened.
   */
  public String getJidToShow() {
    String jid = getIntent().getStringExtra(ARG_JID_TO_FOCUS);
    if (jid == null) jid = appState.getLatestJid();
    if (repoManager.getChatHost(jid) == null) jid = null;
    if (isDualPane()) {
      if (TextUtils.isEmpty(jid)) jid = app.getFirstActiveChat();
    }
    return jid;
  }

  private void showMostRecentChat() {
    showMostRecentChat(true);
  }

  /**
   * Nothing is shown when getJidToShow finds no JID.
   */
  private void showMostRecentChat(boolean addToBackStack) {
    String jid = getJidToShow();
    if (!TextUtils.isEmpty(jid)) showChat(jid, addToBackStack);
  }

  @Override public void showChat(String jid) {
    showChat(jid, false);
  }

  /**
   * In dual pane, a request for the chat already shown does nothing, and jid must be non-null for
   * the comparison. The fragment is swapped only while the app is visible, but the JID is recorded
   * as latest either way, so onResume can show it later. In single pane the superclass opens the
   * chat and a slide-in animation replaces the default one.
   */
  @Override public void showChat(String jid, boolean addToBackStack) {
    if (isDualPane()) {
      if (!jid.equals(getJid())) {
        if (appState.isAppVisible()) {
          FragmentManager fragmentManager = getSupportFragmentManager();
          mCurrentFragment = MessageListFragment.newInstance(app.repoManager.getChatHost(jid), jid);
          RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(jid, app.unreadTracker.getUnreadCount(jid)).post();
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.replace(R.id.right_content, mCurrentFragment);
          if (addToBackStack) {
            transaction.addToBackStack(jid);
          } else {
            transaction.disallowAddToBackStack();
            // Pops every back stack entry, so pressing back does not walk through previously
            // opened chats.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
          }
          transaction.commitAllowingStateLoss();
          // Applying the transaction before notifying keeps the chat list's focused highlight in
          // step with the fragment actually shown.
          fragmentManager.executePendingTransactions();
          openChatsFragment.notifyFocusedChatChanged();
        }
        appState.setLatestJid(jid);
      }
    } else {
      RenriVikAnalyticsOpenChatEvent.newEventForOpenChat(jid, app.unreadTracker.getUnreadCount(jid)).post();
      super.showChat(jid, addToBackStack);
      overridePendingTransition(R.anim.activity_slide_in_left,
          R.anim.activity_fade_out);
    }
  }

  public void showFeedbackSheet() {
    // The listener's position argument is the id of the tapped menu item, which the switch matches
    // against the feedback menu's ids.
    new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(R.string.feedback).sheet(R.menu.feedback_menu)
        .listener(new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int position) {
            switch (position) {
              case R.id.support:
                sendMail();
                break;
              case R.id.suggestion:
                sendSuggestion();
                break;

              default:
                Sawyer.e(TAG, "Unknown menu option: %s", position);
                break;
            }
          }
        }).show();
  }

  private void sendMail() {
    IntentUtils.viewUri(this, Uri.parse(getResources().getString(R.string.feedback_support_url)));
  }

  private void sendSuggestion() {
    IntentUtils.viewUri(this, Uri.parse(getResources().getString(R.string.feedback_suggestion_url)));
  }

  /**
   * Reached when an existing instance is reused, for example by the clear-top, single-top error
   * intents. getIntent() still returns the earlier intent, so the focus JID is handled here
   * directly rather than through getJidToShow.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle extras = intent.getExtras();
    if (extras != null) {
      if (ACTION_SHOW_ERROR_MESSAGE.equals(intent.getAction())) {
        showSnackBar(extras.getString(EXTRA_ERROR_MESSAGE), extras.getString(EXTRA_ERROR_JID));
      }
      String jid = extras.getString(ARG_JID_TO_FOCUS);
      if (!TextUtils.isEmpty(jid)) {
        showChat(jid);
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // The server's banner usually comes while signing in, before this screen listens for it
    FlagStickyEvent flag = Event.eventBus.getStickyEvent(FlagStickyEvent.class);
    if (flag != null) {
      // The handler shows the banner and unsticks the event, so a banner appears only once.
      onEventMainThread(flag);
    }

    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_VIEWED).post();

    if (isDualPane()) {
      // Passing false clears the back stack; showChat skips the work when the chosen chat is
      // already in the pane.
      showMostRecentChat(false);
    }
  }

  @Override protected void onDestroy() {
    if (isReceiverRegistered) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
      isReceiverRegistered = false;
    }
    super.onDestroy();
  }

  /**
   * The drawer toggle is created only when a toolbar exists, while onPostCreate calls
   * drawerToggle.syncState unconditionally, so the layout is expected to provide one.
   */
  void updateNavigationDrawer() {
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
      drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
        @Override public void syncState() {
          super.syncState();
        }

        @Override public void onDrawerStateChanged(int newState) {
          super.onDrawerStateChanged(newState);
        }

        @Override public void onDrawerClosed(View drawerView) {
          super.onDrawerClosed(drawerView);
          // Rebuilds the options menu so it reflects the drawer being closed; the open handler
          // does the same for the opened state.
          invalidateOptionsMenu();
        }

        @Override public void onDrawerOpened(View drawerView) {
          super.onDrawerOpened(drawerView);
          invalidateOptionsMenu();
        }
      };
      mDrawerLayout.setDrawerListener(drawerToggle);
      connectionStateView.setAnimationListener(openChatsFragment);
    }
    connectionStateView.setAnimationListener(openChatsFragment);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing after state restore makes the toolbar's drawer indicator match whether the drawer is
    // open.
    drawerToggle.syncState();
  }

  /**
   * Only tablets react. Turning dual-pane opens a chat if the pane is empty. Leaving dual-pane
   * first reopens the current chat through showChat, which now takes the single-pane branch with a
   * back-stack entry, then removes the pane fragment.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    toggleRightContentVisibility();
    if (isTablet()) {
      if (isDualPane()) {
        if (mCurrentFragment == null) {
          showMostRecentChat();
        }
      } else {
        if (mCurrentFragment != null) {
          showChat(mCurrentFragment.getJid(), true);
        }
        hideChat();
      }
    }
  }

  /**
   * Back closes an open left drawer first; otherwise it is passed on only when no picker is being
   * shown.
   */
  @Override public void onBackPressed() {
    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
      mDrawerLayout.closeDrawer(Gravity.LEFT);
    } else {
      if (arePickersNotBeingShown()) {
        super.onBackPressed();
      }
    }
  }

  /**
   * Returns null in single pane even if a chat was opened, because only the right pane's chat
   * counts as this screen's chat.
   */
  @Override public String getJid() {
    if (isDualPane() && mCurrentFragment != null) {
      return mCurrentFragment.getJid();
    }
    return null;
  }

  public void onEventMainThread(ChatJoinRequestedAfterConnectEvent event) {
    showChat(event.getJid());
  }

  public void onEventMainThread(FlagStickyEvent event) {
    final FlagResponse flag = event.getFlagResponse();
    // The banner attaches to the window's content view, and its positive action opens the flag's
    // link URL.
    Flag.newBuilder((ViewGroup) findViewById(android.R.id.content)).theme(Flag.Theme.INFO).title(flag.title)
        .body(flag.body).positiveAction(flag.linkText, () -> IntentUtils.viewUri(this, Uri.parse(flag.linkUrl)))
        .build().show();
    // Unsticking removes the event from the bus, so neither onResume nor a later event delivery
    // shows it again.
    StickyEvent.unstick(FlagStickyEvent.class);
  }

  public static Intent createErrorIntent(Context context, String errorMessage) {
    Intent intent = createIntent(context);
    // CLEAR_TOP with SINGLE_TOP finishes activities above an existing instance and delivers the
    // intent to its onNewIntent instead of creating a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction(HomeActivity.ACTION_SHOW_ERROR_MESSAGE);
    intent.putExtra(HomeActivity.EXTRA_ERROR_MESSAGE, errorMessage);
    return intent;
  }

  public static Intent createErrorIntentWithUndo(Context context, String errorMessage, String jid) {
    Intent intent = createIntent(context);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction(HomeActivity.ACTION_SHOW_ERROR_MESSAGE);
    intent.putExtra(HomeActivity.EXTRA_ERROR_MESSAGE, errorMessage);
    intent.putExtra(HomeActivity.EXTRA_ERROR_JID, jid);
    return intent;
  }

  /**
   * Does nothing for a null message. The snackbar anchors to the main floating button when the
   * open chats fragment has one, else to the content root.
   */
  private void showSnackBar(String error, final String jid) {
    if (error != null) {
      View parent = openChatsFragment.getView();
      if (parent != null) {
        parent = parent.findViewById(R.id.fab_main); // if the main fab is showing attach to that
      }
      if (parent == null) {
        parent = findViewById(android.R.id.content);
      }
      Snackbar snackbar = Snackbar.make(parent, error, Snackbar.LENGTH_LONG);
      if (jid != null) {
        snackbar.setAction(R.string.undo, new View.OnClickListener() {
          @Override public void onClick(View view) {
            app.joinChat(jid);
          }
        }).setActionTextColor(app.getResources().getColor(R.color.lime_green));
      }

      snackbar.show();
    }
  }

  /**
   * Forwards each result to the drawer fragment, the current chat fragment, then every other
   * fragment; the exclusions keep any fragment from receiving it twice, and null entries in the
   * list are skipped.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    drawerFragment.onActivityResult(requestCode, resultCode, data);
    if (mCurrentFragment != null) {
      mCurrentFragment.onActivityResult(requestCode, resultCode, data);
    }

    // also forward the result to every other attached fragment
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      if (fragment != null && fragment != drawerFragment && fragment != mCurrentFragment) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  public boolean isConnectionStateViewVisible() {
    return connectionStateView.getVisibility() == View.VISIBLE;
  }

  /**
   * Reacts only when the closed chat is the one in the right pane, replacing it with another chat
   * without adding a back-stack entry.
   */
  @Override public void closeChat(String jid, String closerName) {
    if (StringUtils.equals(getJid(), jid)) {
      showMostRecentChat(false);
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, HomeActivity.class);
  }

  public static Intent createIntent(Context context, String jidToFocus) {
    Intent intent = createIntent(context);
    intent.putExtra(ARG_JID_TO_FOCUS, jidToFocus);
    return intent;
  }

  private void registerReceiver() {
    if (!isReceiverRegistered) {
      // Listens only for the local "registrationComplete" broadcast; the flag prevents registering
      // the same receiver twice.
      LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
      isReceiverRegistered = true;
    }
  }

  /**
   * Returns true only on SUCCESS. A resolvable error shows Play services' dialog; any other error
   * finishes this activity. Both failure cases return false, so push registration is not started.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(this);
    if (result != ConnectionResult.SUCCESS) {
      if (googleAPI.isUserResolvableError(result)) {
        googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        finish();
      }
      return false;
    }
    return true;
  }
}
