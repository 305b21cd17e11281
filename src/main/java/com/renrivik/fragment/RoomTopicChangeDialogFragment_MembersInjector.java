/*
 * Fills the HttpApi and Context fields of a RoomTopicChangeDialogFragment from two providers.
 * injectMembers sets both at once, and the static helpers set one field each. Every call asks its
 * provider again, so how that provider is bound decides whether the fragment gets a shared object
 * or a new one.
 */
package com.renrivik.fragment;

import android.content.Context;

import com.renrivik.api.HttpApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomTopicChangeDialogFragment_MembersInjector
    implements MembersInjector<RoomTopicChangeDialogFragment> {
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<Context> appContextProvider;

  public RoomTopicChangeDialogFragment_MembersInjector(
      Provider<HttpApi> httpApiProvider, Provider<Context> appContextProvider) {
    this.httpApiProvider = httpApiProvider;
    this.appContextProvider = appContextProvider;
  }

  public static MembersInjector<RoomTopicChangeDialogFragment> create(
      Provider<HttpApi> httpApiProvider, Provider<Context> appContextProvider) {
    return new RoomTopicChangeDialogFragment_MembersInjector(httpApiProvider, appContextProvider);
  }

  @Override
  public void injectMembers(RoomTopicChangeDialogFragment instance) {
    // A null target throws before either provider is asked, so no provider is consulted for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpApi = httpApiProvider.get();
    instance.appContext = appContextProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers do not check for null, so a null instance throws a
   * NullPointerException when the field is written.
   */
  public static void injectHttpApi(
      RoomTopicChangeDialogFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectAppContext(
      RoomTopicChangeDialogFragment instance, Provider<Context> appContextProvider) {
    instance.appContext = appContextProvider.get();
  }
}
