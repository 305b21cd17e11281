/*
 * Fills the injected fields of a MessageListFragment, including one declared by BaseChatFragment,
 * from eighteen Providers supplied to the constructor or to create. injectMembers rejects a null
 * fragment, then calls get() on each provider and stores the result in a fixed order. The HTTP API
 * provider is read twice, because the superclass and the subclass each declare an httpApi field.
 * The static inject methods each set a single field from one provider, so a caller can set that
 * dependency without running the full injection.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.ChatMessageRenderEngine;
import com.renrivik.render.RosterMentionMatcher;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than instances, so values are requested at injection time; whether
 * repeated get() calls return the same object depends on how each provider is bound.
 */
public final class MessageListFragment_MembersInjector implements MembersInjector<MessageListFragment> {
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  /**
   * This is the only provider read twice in injectMembers, once for each httpApi field, and it is
   * read again by injectHttpApi.
   */
  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<ChatMessageRenderEngine> renderEngineProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<AccountFeatureManager> accountFeatureManagerProvider;

  private final Provider<ReadStateManager> readStateManagerProvider;

  private final Provider<MessageListViewFactory> messageListViewFactoryProvider;

  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  private final Provider<ClipboardManager> clipboardProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<MessageRepository> messageRepoProvider;

  private final Provider<RosterMentionMatcher> rosterMentionMatcherProvider;

  /**
   * Every parameter has a distinct type, so passing providers in the wrong order fails to compile
   * instead of injecting the wrong object.
   */
  public MessageListFragment_MembersInjector(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ChatMessageRenderEngine> renderEngineProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<MessageListViewFactory> messageListViewFactoryProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider,
      Provider<ClipboardManager> clipboardProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<MessageRepository> messageRepoProvider,
      Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    this.applicationProvider = applicationProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.httpApiProvider = httpApiProvider;
    this.xmppApiProvider = xmppApiProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.renderEngineProvider = renderEngineProvider;
    this.appStateProvider = appStateProvider;
    this.accountFeatureManagerProvider = accountFeatureManagerProvider;
    this.readStateManagerProvider = readStateManagerProvider;
    this.messageListViewFactoryProvider = messageListViewFactoryProvider;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
    this.clipboardProvider = clipboardProvider;
    this.prefsProvider = prefsProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.messageRepoProvider = messageRepoProvider;
    this.rosterMentionMatcherProvider = rosterMentionMatcherProvider;
  }

  /**
   * Only forwards its arguments to the constructor in the same order, and returns the result typed
   * as a MembersInjector.
   */
  public static MembersInjector<MessageListFragment> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ChatMessageRenderEngine> renderEngineProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<MessageListViewFactory> messageListViewFactoryProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider,
      Provider<ClipboardManager> clipboardProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<MessageRepository> messageRepoProvider,
      Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    return new MessageListFragment_MembersInjector(
        applicationProvider,
        userRepositoryProvider,
        roomRepositoryProvider,
        unreadTrackerProvider,
        httpApiProvider,
        xmppApiProvider,
        repoManagerProvider,
        renderEngineProvider,
        appStateProvider,
        accountFeatureManagerProvider,
        readStateManagerProvider,
        messageListViewFactoryProvider,
        permissionRequestManagerProvider,
        clipboardProvider,
        prefsProvider,
        presenceTrackerProvider,
        messageRepoProvider,
        rosterMentionMatcherProvider);
  }

  @Override
  public void injectMembers(MessageListFragment instance) {
    // The check runs before any provider is touched, so a null argument triggers no get() calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned one get() at a time in this order; if a provider throws, fields already
    // set keep their new values and the later ones stay unset.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    // The superclass declares its own httpApi field, hidden by the one in MessageListFragment.
    ((BaseChatFragment) instance).httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
    instance.repoManager = repoManagerProvider.get();
    instance.renderEngine = renderEngineProvider.get();
    instance.appState = appStateProvider.get();
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
    instance.readStateManager = readStateManagerProvider.get();
    instance.messageListViewFactory = messageListViewFactoryProvider.get();
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
    instance.clipboard = clipboardProvider.get();
    // This second get() fills the field declared by MessageListFragment itself. The two httpApi
    // fields hold the same object only if the provider hands back one shared instance on both
    // calls.
    instance.httpApi = httpApiProvider.get();
    instance.prefs = prefsProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.messageRepo = messageRepoProvider.get();
    instance.rosterMentionMatcher = rosterMentionMatcherProvider.get();
  }

  /**
   * Like the other helpers below, this one sets one field with a single get() call and has no null
   * check, so a null instance raises a NullPointerException at the assignment.
   */
  public static void injectAppState(
      MessageListFragment instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAccountFeatureManager(
      MessageListFragment instance, Provider<AccountFeatureManager> accountFeatureManagerProvider) {
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
  }

  public static void injectReadStateManager(
      MessageListFragment instance, Provider<ReadStateManager> readStateManagerProvider) {
    instance.readStateManager = readStateManagerProvider.get();
  }

  public static void injectMessageListViewFactory(
      MessageListFragment instance, Provider<MessageListViewFactory> messageListViewFactoryProvider) {
    instance.messageListViewFactory = messageListViewFactoryProvider.get();
  }

  public static void injectPermissionRequestManager(
      MessageListFragment instance,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }

  public static void injectClipboard(
      MessageListFragment instance, Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }

  /**
   * With MessageListFragment as the static type, instance.httpApi resolves only to the subclass
   * field, so the hidden field in BaseChatFragment is left unchanged.
   */
  public static void injectHttpApi(MessageListFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectPrefs(MessageListFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectPresenceTracker(
      MessageListFragment instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectMessageRepo(
      MessageListFragment instance, Provider<MessageRepository> messageRepoProvider) {
    instance.messageRepo = messageRepoProvider.get();
  }

  public static void injectRosterMentionMatcher(
      MessageListFragment instance, Provider<RosterMentionMatcher> rosterMentionMatcherProvider) {
    instance.rosterMentionMatcher = rosterMentionMatcherProvider.get();
  }
}
