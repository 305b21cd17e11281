/*
 * Fills an ImagePickerView's permissionRequestManager field from a Provider, either through
 * injectMembers with the provider held by the injector or through the static helper that takes
 * one. Each call asks the provider again, so whether views share one manager depends on how the
 * provider is scoped.
 */
package com.renrivik.view;

import com.renrivik.permissions.PermissionRequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePickerView_MembersInjector implements MembersInjector<ImagePickerView> {
  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  public ImagePickerView_MembersInjector(Provider<PermissionRequestManager> permissionRequestManagerProvider) {  
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
  }

  public static MembersInjector<ImagePickerView> create(Provider<PermissionRequestManager> permissionRequestManagerProvider) {  
      return new ImagePickerView_MembersInjector(permissionRequestManagerProvider);
  }

  @Override
  public void injectMembers(ImagePickerView instance) {  
    // A null instance throws with a descriptive message before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }
  
  public static void injectPermissionRequestManager(ImagePickerView instance, Provider<PermissionRequestManager> permissionRequestManagerProvider) {  
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }
}
