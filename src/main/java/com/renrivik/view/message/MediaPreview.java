package com.renrivik.view.message;

import android.view.View;

/**
 * Implemented by message views with tappable media, so the host receives the tapped view and its
 * URL.
 */
public interface MediaPreview {
  /**
   * Listener for media click events
   */
  interface MediaClickListener {
    /**
     * Called when media content is clicked
     * @param view Tapped view
     * @param imageUrl Media URL
     * @param attachmentName Attached media file name. null if media is not uploaded capture (it was already uploaded file)
     */
    void onMediaClick(View view, String imageUrl, String attachmentName);

  }

  void setMediaClickListener(MediaClickListener listener);
}
