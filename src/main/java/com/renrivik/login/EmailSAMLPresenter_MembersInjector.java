/*
 * Fills the four @Inject fields of EmailSAMLPresenter from providers, calling each provider's
 * get() at injection time. The static helpers set a single field from a provider passed by the
 * caller.
 */
package com.renrivik.login;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

/**
 * The instance keeps one provider per field and applies all of them in a single injectMembers
 * call.
 */
public final class EmailSAMLPresenter_MembersInjector implements MembersInjector<EmailSAMLPresenter> {
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public EmailSAMLPresenter_MembersInjector(
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.prefsProvider = prefsProvider;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  public static MembersInjector<EmailSAMLPresenter> create(
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    return new EmailSAMLPresenter_MembersInjector(
        ioSchedulerProvider, mainSchedulerProvider, prefsProvider, perfMonitorProvider);
  }

  @Override
  public void injectMembers(EmailSAMLPresenter instance) {
    // A null instance is rejected with a NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ioScheduler = ioSchedulerProvider.get();
    instance.mainScheduler = mainSchedulerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
  }

  /**
   * Uses the provider given as an argument, not one stored in an injector, so it can set this
   * field alone.
   */
  public static void injectIoScheduler(
      EmailSAMLPresenter instance, Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(
      EmailSAMLPresenter instance, Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  public static void injectPrefs(EmailSAMLPresenter instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectPerfMonitor(
      EmailSAMLPresenter instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }
}
