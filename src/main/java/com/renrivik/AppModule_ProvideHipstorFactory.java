/*
 * Supplies a Hipstor by passing a SQLiteOpenHelper from its provider to AppModule.provideHipstor.
 * The helper is the type the SQLite open helper factory here yields, and the message repository
 * factory consumes a Hipstor. Each get call repeats both steps.
 */
package com.renrivik;

import android.database.sqlite.SQLiteOpenHelper;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideHipstorFactory implements Factory<Hipstor> {
  private final AppModule module;

  private final Provider<SQLiteOpenHelper> helperProvider;

  public AppModule_ProvideHipstorFactory(
      AppModule module, Provider<SQLiteOpenHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public Hipstor get() {
    // A null from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideHipstor(helperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Hipstor> create(
      AppModule module, Provider<SQLiteOpenHelper> helperProvider) {
    return new AppModule_ProvideHipstorFactory(module, helperProvider);
  }
}
