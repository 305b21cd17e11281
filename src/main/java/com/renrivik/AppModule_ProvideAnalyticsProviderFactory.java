/*
 * Supplies AtlassianAnalyticsProvider instances on demand by calling
 * AppModule.provideAnalyticsProvider with an event factory obtained from another provider, and
 * rejects a null result.
 */
package com.renrivik;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAnalyticsProviderFactory implements Factory<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> {
  private final AppModule module;
  private final Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider;

  public AppModule_ProvideAnalyticsProviderFactory(AppModule module,
      Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider) {
    this.module = module;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  @Override
  public AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> get() {  
    // The event factory is fetched when get runs, not at construction. Because the module method
    // builds a new AtlassianAnalyticsProvider each time, each get call returns a fresh object. A
    // null result makes Preconditions.checkNotNull throw NullPointerException with the given
    // message.
    return Preconditions.checkNotNull(module.provideAnalyticsProvider(eventFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the object typed as the Factory interface.
   */
  public static Factory<AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory>> create(AppModule module,
      Provider<RenriVikAnalyticsEventFactory> eventFactoryProvider) {  
    return new AppModule_ProvideAnalyticsProviderFactory(module, eventFactoryProvider);
  }
}
