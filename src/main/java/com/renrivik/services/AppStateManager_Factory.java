/*
 * Builds AppStateManager instances for dependency injection, taking the application, preferences
 * and performance monitor from their providers at the moment get() is called. Nothing is cached
 * here, so each get() constructs a new manager, which registers itself with the event bus; any
 * sharing of one instance must come from whoever holds this factory.
 */
package com.renrivik.services;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStateManager_Factory implements Factory<AppStateManager> {
    private final Provider<RenriVikApplication> appProvider;
    private final Provider<RenriVikPrefs> prefsProvider;
    private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

    public AppStateManager_Factory(Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
        this.appProvider = appProvider;
        this.prefsProvider = prefsProvider;
        this.perfMonitorProvider = perfMonitorProvider;
    }

    @Override
    public AppStateManager get() {
        // The providers are read here rather than in the constructor, so each dependency is
        // fetched once per get() call.
        return new AppStateManager(appProvider.get(), prefsProvider.get(), perfMonitorProvider.get());
    }

    public static Factory<AppStateManager> create(Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
        return new AppStateManager_Factory(appProvider, prefsProvider, perfMonitorProvider);
    }
}
