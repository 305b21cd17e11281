/*
 * Creates RosterMentionMatcher objects by getting the application and the UserRepository from
 * their providers and passing them to the constructor. It then runs the members injector on the
 * result. Since both fields are also marked @Inject, each is assigned twice: once by the
 * constructor and again by the injector, with a fresh provider call each time.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RosterMentionMatcher_Factory implements Factory<RosterMentionMatcher> {
  private final MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector;
  private final javax.inject.Provider<RenriVikApplication> appProvider;
  private final javax.inject.Provider<UserRepository> userRepositoryProvider;

  public RosterMentionMatcher_Factory(MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector, javax.inject.Provider<RenriVikApplication> appProvider, javax.inject.Provider<UserRepository> userRepositoryProvider) {
    this.rosterMentionMatcherMembersInjector = rosterMentionMatcherMembersInjector;
    this.appProvider = appProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public RosterMentionMatcher get() {
    // Member injection runs after the constructor, so the values the injector sets are the ones
    // left in app and userRepository.
    return MembersInjectors.injectMembers(
        rosterMentionMatcherMembersInjector, new RosterMentionMatcher(appProvider.get(), userRepositoryProvider.get()));
  }

  public static Factory<RosterMentionMatcher> create(MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector, javax.inject.Provider<RenriVikApplication> appProvider, javax.inject.Provider<UserRepository> userRepositoryProvider) {
    return new RosterMentionMatcher_Factory(rosterMentionMatcherMembersInjector, appProvider, userRepositoryProvider);
  }
}
