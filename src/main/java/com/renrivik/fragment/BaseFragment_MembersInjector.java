/*
 * Fills BaseFragment's application field from a provider. injectMembers rejects a null instance
 * and calls the provider on each injection, while the static injectApplication sets the same field
 * without that check.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<RenriVikApplication> applicationProvider;

  public BaseFragment_MembersInjector(Provider<RenriVikApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<RenriVikApplication> applicationProvider) {
    return new BaseFragment_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // Provider.get runs per call, so whether fragments share one instance depends on the binding's
    // scope.
    instance.application = applicationProvider.get();
  }

  public static void injectApplication(
      BaseFragment instance, Provider<RenriVikApplication> applicationProvider) {
    instance.application = applicationProvider.get();
  }
}
