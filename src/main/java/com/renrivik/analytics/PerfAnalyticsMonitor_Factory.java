/*
 * Injection factory that builds a new PerfAnalyticsMonitor with the provider's current prefs on
 * every get(). Each instance registers itself on the event bus, so each call adds another
 * registered monitor.
 */
package com.renrivik.analytics;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PerfAnalyticsMonitor_Factory implements Factory<PerfAnalyticsMonitor> {
    private final Provider<RenriVikPrefs> prefsProvider;

    public PerfAnalyticsMonitor_Factory(Provider<RenriVikPrefs> prefsProvider) {
        this.prefsProvider = prefsProvider;
    }

    @Override
    public PerfAnalyticsMonitor get() {
        return new PerfAnalyticsMonitor(prefsProvider.get());
    }

    public static Factory<PerfAnalyticsMonitor> create(Provider<RenriVikPrefs> prefsProvider) {
        return new PerfAnalyticsMonitor_Factory(prefsProvider);
    }
}
