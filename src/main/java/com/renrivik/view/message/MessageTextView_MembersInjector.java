/*
 * Sets the renderEngine field of a MessageTextView from a ChatMessageRenderEngine provider,
 * calling the provider once per injection.
 */
package com.renrivik.view.message;

import com.renrivik.render.ChatMessageRenderEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageTextView_MembersInjector
    implements MembersInjector<MessageTextView> {
  private final Provider<ChatMessageRenderEngine> renderEngineProvider;

  public MessageTextView_MembersInjector(
      Provider<ChatMessageRenderEngine> renderEngineProvider) {
    this.renderEngineProvider = renderEngineProvider;
  }

  public static MembersInjector<MessageTextView> create(
      Provider<ChatMessageRenderEngine> renderEngineProvider) {
    return new MessageTextView_MembersInjector(renderEngineProvider);
  }

  @Override
  public void injectMembers(MessageTextView instance) {
    // A null target fails fast with a NullPointerException before the provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.renderEngine = renderEngineProvider.get();
  }

  /**
   * Static form that sets only this field without an injector instance; it does not check the
   * instance for null.
   */
  public static void injectRenderEngine(
      MessageTextView instance, Provider<ChatMessageRenderEngine> renderEngineProvider) {
    instance.renderEngine = renderEngineProvider.get();
  }
}
