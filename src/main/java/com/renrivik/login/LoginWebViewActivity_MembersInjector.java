/*
 * Fills the dependency fields of LoginWebViewActivity for Dagger. The constructor, or the static
 * create factory, stores one Provider per field, and injectMembers later calls get() on each one
 * and assigns the result straight into the activity's fields. The static inject methods each set a
 * single field the same way. Two providers share the Scheduler type and differ only by position,
 * so the io and main schedulers are told apart only by the order of the arguments.
 */
package com.renrivik.login;

import com.renrivik.RenriVikApplication;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class LoginWebViewActivity_MembersInjector implements MembersInjector<LoginWebViewActivity> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Same type as ioSchedulerProvider, so passing these two in the wrong order would compile and
   * silently swap the io and main schedulers.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<SimpleCrypto> simpleCryptoProvider;

  public LoginWebViewActivity_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SimpleCrypto> simpleCryptoProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.authManagerProvider = authManagerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.simpleCryptoProvider = simpleCryptoProvider;
  }

  /**
   * Static factory with the same argument order as the constructor; the order decides which
   * provider fills which field.
   */
  public static MembersInjector<LoginWebViewActivity> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SimpleCrypto> simpleCryptoProvider) {
    return new LoginWebViewActivity_MembersInjector(appProvider, apiProvider, prefsProvider, authManagerProvider, ioSchedulerProvider, mainSchedulerProvider, simpleCryptoProvider);
  }

  @Override
  public void injectMembers(LoginWebViewActivity instance) {
    // Fails with NullPointerException before any provider is asked, so nothing is fetched for a
    // null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call to injectMembers calls get() again on every provider, so whether the activity gets
    // a new or a shared object depends on how each provider is bound.
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.ioScheduler = ioSchedulerProvider.get();
    instance.mainScheduler = mainSchedulerProvider.get();
    instance.simpleCrypto = simpleCryptoProvider.get();
  }

  /**
   * Single-field helpers that do the same assignment as injectMembers, but without its null check.
   */
  public static void injectApp(LoginWebViewActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(LoginWebViewActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(LoginWebViewActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(LoginWebViewActivity instance,
      Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectIoScheduler(LoginWebViewActivity instance,
      Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(LoginWebViewActivity instance,
      Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  public static void injectSimpleCrypto(LoginWebViewActivity instance,
      Provider<SimpleCrypto> simpleCryptoProvider) {
    instance.simpleCrypto = simpleCryptoProvider.get();
  }
}
