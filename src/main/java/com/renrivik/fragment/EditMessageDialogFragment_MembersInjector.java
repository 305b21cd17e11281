package com.renrivik.fragment;

import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills avatarProvider from its provider; the fragment checks that field for null before use.
 */
public final class EditMessageDialogFragment_MembersInjector implements MembersInjector<EditMessageDialogFragment> {
  private final Provider<AvatarProvider> avatarProvider;

  public EditMessageDialogFragment_MembersInjector(Provider<AvatarProvider> avatarProvider) {
    this.avatarProvider = avatarProvider;
  }

  @Override
  public void injectMembers(EditMessageDialogFragment instance) {
    // A null instance is rejected before the field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.avatarProvider = avatarProvider.get();
  }

  public static MembersInjector<EditMessageDialogFragment> create(Provider<AvatarProvider> avatarProvider) {
    return new EditMessageDialogFragment_MembersInjector(avatarProvider);
  }

  /**
   * Sets only avatarProvider, for callers injecting that field alone.
   */
  public static void injectAvatarProvider(EditMessageDialogFragment instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }
}
