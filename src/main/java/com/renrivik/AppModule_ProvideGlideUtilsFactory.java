/*
 * Supplies GlideUtils by passing an HttpApi from its provider to AppModule.provideGlideUtils. The
 * BitmapDownloader factory in this package takes a GlideUtils as one of its inputs. Each get call
 * queries the provider again.
 */
package com.renrivik;

import com.renrivik.api.HttpApi;
import com.renrivik.util.GlideUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGlideUtilsFactory implements Factory<GlideUtils> {
  private final AppModule module;

  private final Provider<HttpApi> apiProvider;

  public AppModule_ProvideGlideUtilsFactory(AppModule module, Provider<HttpApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public GlideUtils get() {
    // A null from the module raises a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(
        module.provideGlideUtils(apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GlideUtils> create(AppModule module, Provider<HttpApi> apiProvider) {
    return new AppModule_ProvideGlideUtilsFactory(module, apiProvider);
  }
}
