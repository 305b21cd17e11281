/*
 * Supplies the MessageListViewFactory returned by AppModule.provideMessageViewFactory, which needs
 * no inputs.
 */
package com.renrivik;

import com.renrivik.view.message.MessageListViewFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMessageViewFactoryFactory implements Factory<MessageListViewFactory> {
  private final AppModule module;

  public AppModule_ProvideMessageViewFactoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MessageListViewFactory get() {
    // Called again on each get; null results in a NullPointerException rather than a null view
    // factory.
    return Preconditions.checkNotNull(
        module.provideMessageViewFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, typed as Factory so callers depend only on the
   * interface.
   */
  public static Factory<MessageListViewFactory> create(AppModule module) {
    return new AppModule_ProvideMessageViewFactoryFactory(module);
  }
}
