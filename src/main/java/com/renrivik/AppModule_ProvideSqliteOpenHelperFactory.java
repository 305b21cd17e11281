/*
 * Supplies a SQLiteOpenHelper built by AppModule.provideSqliteOpenHelper from a Context. The
 * Hipstor factory in this package takes a SQLiteOpenHelper as its input. Each get call fetches a
 * Context and calls the module again.
 */
package com.renrivik;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSqliteOpenHelperFactory
    implements Factory<SQLiteOpenHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSqliteOpenHelperFactory(
      AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SQLiteOpenHelper get() {
    // A null helper from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSqliteOpenHelper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SQLiteOpenHelper> create(
      AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSqliteOpenHelperFactory(module, contextProvider);
  }
}
