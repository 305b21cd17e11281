/*
 * Holds one provider per injected field of EditMessageDialogFragment and takes a value from each
 * in injectMembers, refusing a null fragment with a NullPointerException. create is a factory over
 * the same two providers, and injectAvatarProvider sets only the avatar field. Here the field
 * named avatarProvider holds the Provider, not the AvatarProvider itself.
 */
package com.renrivik.fragment;

import com.renrivik.repositories.MessageRepository;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills avatarProvider and messageRepository from their providers; the fragment checks
 * avatarProvider for null before use.
 */
public final class EditMessageDialogFragment_MembersInjector implements MembersInjector<EditMessageDialogFragment> {
  private final Provider<AvatarProvider> avatarProvider;
  private final Provider<MessageRepository> messageRepositoryProvider;

  public EditMessageDialogFragment_MembersInjector(Provider<AvatarProvider> avatarProvider, Provider<MessageRepository> messageRepositoryProvider) {
    this.avatarProvider = avatarProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public void injectMembers(EditMessageDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs on every injection, so reuse of one instance across fragments depends on each
    // provider's scope.
    instance.avatarProvider = avatarProvider.get();
    instance.messageRepository = messageRepositoryProvider.get();
  }

  public static MembersInjector<EditMessageDialogFragment> create(Provider<AvatarProvider> avatarProvider, Provider<MessageRepository> messageRepositoryProvider) {
    return new EditMessageDialogFragment_MembersInjector(avatarProvider, messageRepositoryProvider);
  }

  public static void injectAvatarProvider(EditMessageDialogFragment instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }
}
