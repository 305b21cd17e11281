package com.renrivik.fragment;

import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets appState on a ShareTargetSelectionDialog. The dialog injects itself in onViewCreated, so
 * the field is null before that.
 */
public final class ShareTargetSelectionDialog_MembersInjector
    implements MembersInjector<ShareTargetSelectionDialog> {
  private final Provider<AppStateManager> appStateProvider;

  public ShareTargetSelectionDialog_MembersInjector(Provider<AppStateManager> appStateProvider) {
    this.appStateProvider = appStateProvider;
  }

  public static MembersInjector<ShareTargetSelectionDialog> create(
      Provider<AppStateManager> appStateProvider) {
    return new ShareTargetSelectionDialog_MembersInjector(appStateProvider);
  }

  @Override
  public void injectMembers(ShareTargetSelectionDialog instance) {
    // A null target is rejected before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appState = appStateProvider.get();
  }

  /**
   * Static setter that injects only appState.
   */
  public static void injectAppState(
      ShareTargetSelectionDialog instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }
}
