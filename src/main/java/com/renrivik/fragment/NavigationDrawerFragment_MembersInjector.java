/*
 * Fills the injectable fields of a NavigationDrawerFragment from Dagger Provider objects. The
 * constructor or create stores seven providers, and injectMembers rejects a null target, then
 * reads each provider and assigns the result to its field. The application provider is read twice,
 * once for application and once for app. Each static inject method sets one field from a given
 * provider.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.BitmapSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  /**
   * Feeds both the application and app fields of the fragment.
   */
  private final Provider<RenriVikApplication> appAndApplicationProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<BitmapSerializer> bmpSerializerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AvatarProvider> avatarProvider;

  public NavigationDrawerFragment_MembersInjector(
      Provider<RenriVikApplication> appAndApplicationProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<BitmapSerializer> bmpSerializerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider) {
    this.appAndApplicationProvider = appAndApplicationProvider;
    this.authManagerProvider = authManagerProvider;
    this.appStateProvider = appStateProvider;
    this.bmpSerializerProvider = bmpSerializerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.avatarProvider = avatarProvider;
  }

  /**
   * Static factory that takes the same seven providers as the constructor.
   */
  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<RenriVikApplication> appAndApplicationProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<BitmapSerializer> bmpSerializerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider) {
    return new NavigationDrawerFragment_MembersInjector(
        appAndApplicationProvider,
        authManagerProvider,
        appStateProvider,
        bmpSerializerProvider,
        userRepositoryProvider,
        prefsProvider,
        avatarProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // Throws before any field is assigned, so a null target leaves nothing half filled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets its own get() call, so application and app hold one object only when the
    // provider returns the same instance each time.
    instance.application = appAndApplicationProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.app = appAndApplicationProvider.get();
    instance.appState = appStateProvider.get();
    instance.bmpSerializer = bmpSerializerProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.prefs = prefsProvider.get();
    instance.avatarProvider = avatarProvider.get();
  }

  /**
   * Sets only authManager from the given provider; the other static methods below each set one
   * field the same way and leave the rest untouched.
   */
  public static void injectAuthManager(
      NavigationDrawerFragment instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectApp(
      NavigationDrawerFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAppState(
      NavigationDrawerFragment instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectBmpSerializer(
      NavigationDrawerFragment instance, Provider<BitmapSerializer> bmpSerializerProvider) {
    instance.bmpSerializer = bmpSerializerProvider.get();
  }

  public static void injectUserRepository(
      NavigationDrawerFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPrefs(
      NavigationDrawerFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAvatarProvider(
      NavigationDrawerFragment instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }
}
