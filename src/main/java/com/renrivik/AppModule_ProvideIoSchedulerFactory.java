/*
 * Supplies the RxJava Scheduler returned by AppModule.provideIoScheduler, which takes no
 * arguments.
 */
package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Scheduler;

public final class AppModule_ProvideIoSchedulerFactory implements Factory<Scheduler> {
  private final AppModule module;

  public AppModule_ProvideIoSchedulerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // Evaluated again on each get; a null Scheduler triggers a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideIoScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(AppModule module) {
    return new AppModule_ProvideIoSchedulerFactory(module);
  }
}
