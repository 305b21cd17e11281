/*
 * Fills the injected fields of a MessageAttachmentPreview from five providers: a session manager,
 * two schedulers, the avatar coordinator and the file URL resolver. create and the constructor
 * only store the providers. Each injectMembers call asks every provider for a value, so whether
 * instances are shared depends on how those providers are scoped. The static inject methods each
 * set one field from its provider.
 */
package com.renrivik.view.message;

import com.renrivik.net.FileUrlResolver;
import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class MessageAttachmentPreview_MembersInjector implements MembersInjector<MessageAttachmentPreview> {
  private final Provider<SessionManager> sessionManagerProvider;
  /**
   * Both schedulers have the same type and are told apart only by their position in the argument
   * list, so argument order matters here.
   */
  private final Provider<Scheduler> networkSchedulerProvider;
  private final Provider<Scheduler> uiSchedulerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;
  private final Provider<FileUrlResolver> urlResolverProvider;

  public MessageAttachmentPreview_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider,
      Provider<FileUrlResolver> urlResolverProvider) {  
    this.sessionManagerProvider = sessionManagerProvider;
    this.networkSchedulerProvider = networkSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
    this.urlResolverProvider = urlResolverProvider;
  }

  /**
   * Static factory that does the same as calling the constructor.
   */
  public static MembersInjector<MessageAttachmentPreview> create(Provider<SessionManager> sessionManagerProvider,
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider,
      Provider<FileUrlResolver> urlResolverProvider) {  
     return new MessageAttachmentPreview_MembersInjector(sessionManagerProvider, networkSchedulerProvider, uiSchedulerProvider, comboAvatarViewCoordinatorProvider, urlResolverProvider);
  }

  @Override
  public void injectMembers(MessageAttachmentPreview instance) {
    // Rejects null at the start with a NullPointerException that names the cause, rather than
    // failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // sessionManager is not declared in the preview class, so this sets an inherited field; no
    // single-field inject method exists for it.
    instance.sessionManager = sessionManagerProvider.get();
    instance.networkScheduler = networkSchedulerProvider.get();
    instance.uiScheduler = uiSchedulerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
    instance.urlResolver = urlResolverProvider.get();
  }

  /**
   * Unlike injectMembers, these single-field setters do not check the instance for null.
   */
  public static void injectNetworkScheduler(MessageAttachmentPreview instance, Provider<Scheduler> networkSchedulerProvider) {
    instance.networkScheduler = networkSchedulerProvider.get();
  }

  public static void injectUiScheduler(MessageAttachmentPreview instance, Provider<Scheduler> uiSchedulerProvider) {
    instance.uiScheduler = uiSchedulerProvider.get();
  }

  public static void injectComboAvatarViewCoordinator(MessageAttachmentPreview instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static void injectUrlResolver(MessageAttachmentPreview instance, Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
