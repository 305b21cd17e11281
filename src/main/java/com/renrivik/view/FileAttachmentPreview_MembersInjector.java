/*
 * Dagger member injector that sets the features field of a FileAttachmentPreview from a
 * FeatureManager provider.
 */
package com.renrivik.view;

import com.renrivik.FeatureManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileAttachmentPreview_MembersInjector implements MembersInjector<FileAttachmentPreview> {
  private final Provider<FeatureManager> featuresProvider;

  public FileAttachmentPreview_MembersInjector(Provider<FeatureManager> featuresProvider) {  
    this.featuresProvider = featuresProvider;
  }

  public static MembersInjector<FileAttachmentPreview> create(Provider<FeatureManager> featuresProvider) {  
      return new FileAttachmentPreview_MembersInjector(featuresProvider);
  }

  @Override
  public void injectMembers(FileAttachmentPreview instance) {  
    // A null target is rejected, and each injection asks the provider again for its value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.features = featuresProvider.get();
  }

  /**
   * Static form of the same assignment, without the null check.
   */
  public static void injectFeatures(FileAttachmentPreview instance, Provider<FeatureManager> featuresProvider) {  
    instance.features = featuresProvider.get();
  }
}
