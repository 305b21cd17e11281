/*
 * Sets RosterMentionMatcher's two @Inject fields, app and userRepository, from providers on an
 * existing object. injectMembers fills both after a null check, while each static helper fills a
 * single field and does no null check.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RosterMentionMatcher_MembersInjector implements MembersInjector<RosterMentionMatcher> {
  private final javax.inject.Provider<RenriVikApplication> appProvider;
  private final javax.inject.Provider<UserRepository> userRepositoryProvider;

  public RosterMentionMatcher_MembersInjector(javax.inject.Provider<RenriVikApplication> appProvider, javax.inject.Provider<UserRepository> userRepositoryProvider) {
    this.appProvider = appProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<RosterMentionMatcher> create(javax.inject.Provider<RenriVikApplication> appProvider, javax.inject.Provider<UserRepository> userRepositoryProvider) {
    return new RosterMentionMatcher_MembersInjector(appProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(RosterMentionMatcher instance) {
    // A null instance throws a NullPointerException before either field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() here may return a different object from the one the constructor received,
    // depending on provider scope, and it overwrites the constructor's value.
    instance.app = appProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Sets only app; userRepository keeps whatever it already held.
   */
  public static void injectApp(RosterMentionMatcher instance, javax.inject.Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  /**
   * Sets only userRepository; app is left unchanged.
   */
  public static void injectUserRepository(RosterMentionMatcher instance, javax.inject.Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
