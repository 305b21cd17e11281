/*
 * Fills the @Inject fields of a ChatInputWidget from eleven javax.inject Providers supplied at
 * construction. injectMembers calls get() on each provider in turn and assigns the result straight
 * to the widget's field, so those fields must stay non-private and in this package. The static
 * inject methods do the same for a single field each. No value is cached here: every injection
 * asks its provider again.
 */
package com.renrivik.view;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.FileUploader;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one Provider per injected widget field; instances come from create or the constructor,
 * with the providers in one fixed order.
 */
public final class ChatInputWidget_MembersInjector implements MembersInjector<ChatInputWidget> {
  /**
   * Each provider is stored as given and asked for its value only while injecting.
   */
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<EmoticonRepository> emoticonRepoProvider;

  private final Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  /**
   * Provider for the widget's AvatarProvider field; it shares its name with that field, and
   * injectMembers assigns the widget field from this provider's get().
   */
  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  private final Provider<RoomRepository> roomRepoProvider;

  /**
   * Arguments are positional and differ only in their type parameter, so callers must pass them in
   * exactly this order.
   */
  public ChatInputWidget_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<EmoticonRepository> emoticonRepoProvider,
      Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RoomRepository> roomRepoProvider) {
    this.appProvider = appProvider;
    this.emoticonRepoProvider = emoticonRepoProvider;
    this.emoticonLoaderProvider = emoticonLoaderProvider;
    this.userRepoProvider = userRepoProvider;
    this.fileUploaderProvider = fileUploaderProvider;
    this.appStateProvider = appStateProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.avatarProvider = avatarProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.perfMonitorProvider = perfMonitorProvider;
    this.roomRepoProvider = roomRepoProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning the instance typed as a
   * MembersInjector.
   */
  public static MembersInjector<ChatInputWidget> create(
      Provider<RenriVikApplication> appProvider,
      Provider<EmoticonRepository> emoticonRepoProvider,
      Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RoomRepository> roomRepoProvider) {
    return new ChatInputWidget_MembersInjector(
        appProvider,
        emoticonRepoProvider,
        emoticonLoaderProvider,
        userRepoProvider,
        fileUploaderProvider,
        appStateProvider,
        unreadTrackerProvider,
        avatarProvider,
        presenceTrackerProvider,
        perfMonitorProvider,
        roomRepoProvider);
  }

  /**
   * Assigns the fields in declaration order; if one provider's get() throws, the fields already
   * set keep their values and the later ones stay unset.
   */
  @Override
  public void injectMembers(ChatInputWidget instance) {
    // A null widget is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.emoticonRepo = emoticonRepoProvider.get();
    instance.emoticonLoader = emoticonLoaderProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.fileUploader = fileUploaderProvider.get();
    instance.appState = appStateProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    instance.roomRepo = roomRepoProvider.get();
  }

  /**
   * Sets only the app field and leaves every other field of the widget as it is.
   */
  public static void injectApp(
      ChatInputWidget instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectEmoticonRepo(
      ChatInputWidget instance, Provider<EmoticonRepository> emoticonRepoProvider) {
    instance.emoticonRepo = emoticonRepoProvider.get();
  }

  public static void injectEmoticonLoader(
      ChatInputWidget instance,
      Provider<EmoticonAutocompleteLoader> emoticonLoaderProvider) {
    instance.emoticonLoader = emoticonLoaderProvider.get();
  }

  public static void injectUserRepo(
      ChatInputWidget instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectFileUploader(
      ChatInputWidget instance, Provider<FileUploader> fileUploaderProvider) {
    instance.fileUploader = fileUploaderProvider.get();
  }

  public static void injectAppState(
      ChatInputWidget instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectUnreadTracker(
      ChatInputWidget instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectAvatarProvider(
      ChatInputWidget instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(
      ChatInputWidget instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectPerfMonitor(
      ChatInputWidget instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  public static void injectRoomRepo(
      ChatInputWidget instance, Provider<RoomRepository> roomRepoProvider) {
    instance.roomRepo = roomRepoProvider.get();
  }
}
