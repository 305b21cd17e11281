/*
 * Dagger Factory that assembles a ChatMessageRenderEngine from eight providers and a members
 * injector. get() reads each provider once, in the order of the constructor's parameters, builds a
 * new engine, and runs members injection on it before returning it. create mirrors the constructor
 * as a static method. Because the engine's constructor registers matchers and tag handlers, every
 * get() repeats that setup and loads the icon font again.
 */
package com.renrivik.render;

import android.content.Context;

import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import java.util.Set;

import javax.inject.Provider;

public final class ChatMessageRenderEngine_Factory implements Factory<ChatMessageRenderEngine> {
  private final MembersInjector<ChatMessageRenderEngine>
      chatMessageRenderEngineMembersInjector;
  /**
   * Both image providers have the same type, so they are told apart only by position: the sync
   * provider goes first and the async provider second.
   */
  private final Provider<ImageProvider> syncImageProvider;
  private final Provider<ImageProvider> asyncImageProvider;
  private final Provider<Context> contextProvider;
  private final Provider<RosterMentionMatcher> mentionMatcherProvider;
  /**
   * Supplies the span matchers that the engine registers before its own mention and emoticon
   * matchers.
   */
  private final Provider<Set<SpanMatcher>> matchersProvider;
  private final Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider;
  private final Provider<UserRepository> userRepoProvider;
  private final Provider<AppStateManager> appStateProvider;

  public ChatMessageRenderEngine_Factory(
      MembersInjector<ChatMessageRenderEngine> chatMessageRenderEngineMembersInjector,
      Provider<ImageProvider> syncImageProvider,
      Provider<ImageProvider> asyncImageProvider,
      Provider<Context> contextProvider,
      Provider<RosterMentionMatcher> mentionMatcherProvider,
      Provider<Set<SpanMatcher>> matchersProvider,
      Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<AppStateManager> appStateProvider) {
    this.chatMessageRenderEngineMembersInjector = chatMessageRenderEngineMembersInjector;
    this.syncImageProvider = syncImageProvider;
    this.asyncImageProvider = asyncImageProvider;
    this.contextProvider = contextProvider;
    this.mentionMatcherProvider = mentionMatcherProvider;
    this.matchersProvider = matchersProvider;
    this.emoticonProvider = emoticonProvider;
    this.userRepoProvider = userRepoProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public ChatMessageRenderEngine get() {
    // Members injection runs only after construction, so injected members are not yet set while
    // the constructor registers matchers and handlers.
    return MembersInjectors.injectMembers(
        chatMessageRenderEngineMembersInjector,
        new ChatMessageRenderEngine(
            syncImageProvider.get(),
            asyncImageProvider.get(),
            contextProvider.get(),
            mentionMatcherProvider.get(),
            matchersProvider.get(),
            emoticonProvider.get(),
            userRepoProvider.get(),
            appStateProvider.get()));
  }

  /**
   * The argument order matches the constructor; swapping the two ImageProvider arguments would
   * still compile but would exchange the sync and async providers.
   */
  public static Factory<ChatMessageRenderEngine> create(
      MembersInjector<ChatMessageRenderEngine> chatMessageRenderEngineMembersInjector,
      Provider<ImageProvider> syncImageProvider,
      Provider<ImageProvider> asyncImageProvider,
      Provider<Context> contextProvider,
      Provider<RosterMentionMatcher> mentionMatcherProvider,
      Provider<Set<SpanMatcher>> matchersProvider,
      Provider<EmoticonMatcher.EmoticonProvider> emoticonProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<AppStateManager> appStateProvider) {
    return new ChatMessageRenderEngine_Factory(
        chatMessageRenderEngineMembersInjector,
        syncImageProvider,
        asyncImageProvider,
        contextProvider,
        mentionMatcherProvider,
        matchersProvider,
        emoticonProvider,
        userRepoProvider,
        appStateProvider);
  }
}
