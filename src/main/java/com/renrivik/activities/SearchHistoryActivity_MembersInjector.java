/*
 * Dagger members injector for SearchHistoryActivity with one Provider per injected field.
 * injectMembers checks for a null instance, then sets the four inherited fields followed by
 * roomRepository, userRepository and inputMethodManager. It calls each provider's get once per
 * injection. Static helpers exist only for the three fields declared on the activity; the
 * inherited ones are set only through injectMembers. Fields are written directly, so they must not
 * be private.
 */
package com.renrivik.activities;

import android.view.inputmethod.InputMethodManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the three declared on
 * SearchHistoryActivity.
 */
public final class SearchHistoryActivity_MembersInjector implements MembersInjector<SearchHistoryActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  /**
   * Stores the providers without calling them; the constructor and create share one parameter
   * order.
   */
  public SearchHistoryActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  /**
   * Passes its seven providers to the constructor unchanged.
   */
  public static MembersInjector<SearchHistoryActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    return new SearchHistoryActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        roomRepositoryProvider,
        userRepositoryProvider,
        inputMethodManagerProvider);
  }

  @Override
  public void injectMembers(SearchHistoryActivity instance) {
    // A null target is rejected before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a get call throws, the fields after it in this order stay unset.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // roomRepository and userRepository serve loadChatHost, which picks one of them depending on
    // whether the jid is a user jid.
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    // search uses inputMethodManager to hide the keyboard, so it must be set before the first
    // search; SearchHistoryActivity.onCreate injects right after super.onCreate.
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }

  /**
   * Each helper replaces a single field with a new get from the given provider and touches nothing
   * else.
   */
  public static void injectRoomRepository(
      SearchHistoryActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(
      SearchHistoryActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectInputMethodManager(
      SearchHistoryActivity instance, Provider<InputMethodManager> inputMethodManagerProvider) {
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }
}
