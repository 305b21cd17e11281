/*
 * Pairs a file path with the ImagePickerAttachmentListener passed in for it; both are set once in
 * the constructor and only read afterward through the getters.
 */
package com.renrivik.model;

public class AttachmentThumbnailItem {
    private String path;
    private ImagePickerAttachmentListener pickerAttachmentListener;

    public AttachmentThumbnailItem(String path, ImagePickerAttachmentListener pickerAttachmentListener) {
        this.path = path;
        this.pickerAttachmentListener = pickerAttachmentListener;
    }

    public String getPath() {
        return path;
    }

    public ImagePickerAttachmentListener getPickerAttachmentListener() {
        return pickerAttachmentListener;
    }
}
