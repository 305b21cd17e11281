/*
 * Fills the prefs, userRepo and urlResolver fields of a CoreMessageView from Dagger providers.
 * injectMembers sets all three at once after a null check, and each static helper sets a single
 * field on its own. Every assignment takes the provider's value at the time of the call.
 */
package com.renrivik.view.message;

import com.renrivik.net.FileUrlResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoreMessageView_MembersInjector implements MembersInjector<CoreMessageView> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<UserRepository> userRepoProvider;
  private final Provider<FileUrlResolver> urlResolverProvider;

  public CoreMessageView_MembersInjector(Provider<RenriVikPrefs> prefsProvider, Provider<UserRepository> userRepoProvider, Provider<FileUrlResolver> urlResolverProvider) {
    this.prefsProvider = prefsProvider;
    this.userRepoProvider = userRepoProvider;
    this.urlResolverProvider = urlResolverProvider;
  }

  public static MembersInjector<CoreMessageView> create(Provider<RenriVikPrefs> prefsProvider, Provider<UserRepository> userRepoProvider, Provider<FileUrlResolver> urlResolverProvider) {
    return new CoreMessageView_MembersInjector(prefsProvider, userRepoProvider, urlResolverProvider);
  }

  @Override
  public void injectMembers(CoreMessageView instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() may hand back a shared or a new instance, depending on how that provider is
    // bound.
    instance.prefs = prefsProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.urlResolver = urlResolverProvider.get();
  }

  /**
   * Each static helper sets one field without a null check, for callers that inject fields one at
   * a time.
   */
  public static void injectPrefs(CoreMessageView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectUserRepo(CoreMessageView instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectUrlResolver(CoreMessageView instance, Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
