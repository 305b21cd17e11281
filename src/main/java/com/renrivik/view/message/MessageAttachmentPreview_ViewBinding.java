/*
 * Binds the preview's child views and dimension resources from an inflated layout and wires clicks
 * on the image and the video to onImageClick. The constructor does every lookup at once and fails
 * with a message naming the field if a required view is missing or has the wrong type. unbind
 * clears every view field and detaches the two click listeners, and it can succeed only once per
 * instance.
 */
package com.renrivik.view.message;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.TextureViewVideoPlayer;

public class MessageAttachmentPreview_ViewBinding<T extends MessageAttachmentPreview> implements Unbinder {
  protected T target;

  /**
   * Holds the views that have click listeners so that unbind can remove those listeners.
   */
  private View view2131362294;

  private View view2131362016;

  public MessageAttachmentPreview_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.revealView = Utils.findRequiredViewAsType(source, R.id.revealer, "field 'revealView'", RevealView.class);
    // The image view is looked up untyped first so the same View can be cast into the field and
    // also given a listener; the description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.image, "field 'imageView'", ImageView.class);
    view2131362016 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap leads to a
    // single onImageClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onImageClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "field 'videoView' and method 'onImageClick'");
    target.videoView = Utils.castView(view, R.id.video, "field 'videoView'", TextureViewVideoPlayer.class);
    view2131362294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onImageClick(clickedView);
      }
    });
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.attachmentInfoView = Utils.findRequiredViewAsType(source, R.id.attachmentInfoView, "field 'attachmentInfoView'", MessageAttachmentInfoView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);

    // getDimension returns pixel values as floats, which match the float fields.
    Resources res = source.getResources();
    target.maxThumbnailWidth = res.getDimension(R.dimen.message_attachment_image_max_width);
    target.maxThumbnailHeight = res.getDimension(R.dimen.message_attachment_image_max_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.revealView = null;
    target.imageView = null;
    target.videoView = null;
    target.messageView = null;
    target.showMoreLessView = null;
    target.attachmentInfoView = null;
    target.avatar = null;
    target.dateDivider = null;

    // Listeners are removed so the views no longer call back into the target.
    view2131362294.setOnClickListener(null);
    view2131362294 = null;
    view2131362016.setOnClickListener(null);
    view2131362016 = null;

    this.target = null;
  }
}
