/*
 * Fills RoomInfoFragment's app and presenceTracker fields from the two providers held here.
 * injectMembers sets both, and the static helpers set one each.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.services.PresenceTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomInfoFragment_MembersInjector
    implements MembersInjector<RoomInfoFragment> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public RoomInfoFragment_MembersInjector(
      Provider<RenriVikApplication> appProvider, 
      Provider<PresenceTracker> presenceTrackerProvider) {  
    this.appProvider = appProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  public static MembersInjector<RoomInfoFragment> create(
      Provider<RenriVikApplication> appProvider, 
      Provider<PresenceTracker> presenceTrackerProvider) {  
    return new RoomInfoFragment_MembersInjector(appProvider, presenceTrackerProvider);
  }

  @Override
  public void injectMembers(RoomInfoFragment instance) {
    // The null check comes before either provider is called, so a null fragment never triggers a
    // get.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  /**
   * Sets only app, calling the provider again, with no null check.
   */
  public static void injectApp(
      RoomInfoFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPresenceTracker(
      RoomInfoFragment instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
