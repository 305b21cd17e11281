/*
 * Dagger members injector that sets UserInfoFragment's app field from a RenriVikApplication
 * provider. injectMembers rejects a null fragment with NullPointerException before calling the
 * provider, while the static injectApp sets the same field without that check.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoFragment_MembersInjector
    implements MembersInjector<UserInfoFragment> {
  private final Provider<RenriVikApplication> appProvider;

  public UserInfoFragment_MembersInjector(Provider<RenriVikApplication> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<UserInfoFragment> create(Provider<RenriVikApplication> appProvider) {
    return new UserInfoFragment_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(UserInfoFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
  }

  public static void injectApp(
      UserInfoFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
