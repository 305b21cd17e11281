package com.renrivik.view;

import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the unread and presence trackers that ChatHostToolbar reads for its badge and subtitle.
 */
public final class ChatHostToolbar_MembersInjector implements MembersInjector<ChatHostToolbar> {
  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public ChatHostToolbar_MembersInjector(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  public static MembersInjector<ChatHostToolbar> create(
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new ChatHostToolbar_MembersInjector(
        unreadTrackerProvider,
        presenceTrackerProvider);
  }

  @Override
  public void injectMembers(ChatHostToolbar instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUnreadTracker(
      ChatHostToolbar instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectPresenceTracker(
      ChatHostToolbar instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
