/*
 * Binds the camera preview's four child views with ButterKnife. The constructor finds each view by
 * resource id and casts it to the field's type, failing with the quoted field description if one
 * is missing. unbind nulls the four fields and then the target, so a second call throws.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.CroppedCameraPreview;

public class MessageAttachmentCameraPreview_ViewBinding<T extends MessageAttachmentCameraPreview> implements Unbinder {
  protected T target;

  public MessageAttachmentCameraPreview_ViewBinding(T target, View source) {
    this.target = target;

    // camera_surface must be a CroppedCameraPreview, since initialize reads its surface holder
    // right after binding.
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_surface, "field 'cameraPreview'", CroppedCameraPreview.class);
    target.captureButton = Utils.findRequiredViewAsType(source, R.id.capture_button, "field 'captureButton'", ImageView.class);
    target.cameraSwitcher = Utils.findRequiredViewAsType(source, R.id.camera_switch, "field 'cameraSwitcher'", ImageView.class);
    target.expandCollapse = Utils.findRequiredViewAsType(source, R.id.camera_expand_collapse, "field 'expandCollapse'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraPreview = null;
    target.captureButton = null;
    target.cameraSwitcher = null;
    target.expandCollapse = null;

    this.target = null;
  }
}
