/*
 * Builds a RoomRepository from three injected providers, asking each provider for its value again
 * on every get call. The three-argument constructor is used, so the repository gets the default
 * Schedulers.io scheduler. create only wraps the providers; nothing is resolved until get.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomRepository_Factory implements Factory<RoomRepository> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<Hipstor> cacheProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;
  
  public RoomRepository_Factory(Provider<RenriVikApplication> appProvider, Provider<Hipstor> cacheProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {  
    this.appProvider = appProvider;
    this.cacheProvider = cacheProvider;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  @Override
  public RoomRepository get() {    
    return new RoomRepository(appProvider.get(), cacheProvider.get(), perfMonitorProvider.get());  
  }

  public static Factory<RoomRepository> create(Provider<RenriVikApplication> appProvider, Provider<Hipstor> cacheProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {  
    return new RoomRepository_Factory(appProvider, cacheProvider, perfMonitorProvider);  
  }
}
