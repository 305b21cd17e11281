/*
 * Callback interface that receives the path of an image chosen for attaching.
 */
package com.renrivik.model;

public interface ImagePickerAttachmentListener {
    void onImagePicked(String imagePath);
}
