/*
 * Binds ImagePickerView's three view fields from a source view and wires the attach button to
 * onFabClick through a debouncing click listener. Each id is looked up as required, so a layout
 * missing one of them fails when binding. unbind clears the fields and the click listener, and it
 * can run only once per binding.
 */
package com.renrivik.view;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class ImagePickerView_ViewBinding<T extends ImagePickerView> implements Unbinder {
  protected T target;

  private View attachFabView;

  public ImagePickerView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.fileAttachmentRecycleView = Utils.findRequiredViewAsType(source, R.id.image_preview_recycleview, "field 'fileAttachmentRecycleView'", RecyclerView.class);
    // The button's view is kept in attachFabView so unbind can remove the listener installed
    // below.
    view = Utils.findRequiredView(source, R.id.fab_button_attach_image, "field 'attachFab' and method 'onFabClick'");
    target.attachFab = Utils.castView(view, R.id.fab_button_attach_image, "field 'attachFab'", FloatingActionButton.class);
    attachFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    target.noImagesTextView = Utils.findRequiredViewAsType(source, R.id.no_files_textview, "field 'noImagesTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fileAttachmentRecycleView = null;
    target.attachFab = null;
    target.noImagesTextView = null;

    attachFabView.setOnClickListener(null);
    attachFabView = null;

    this.target = null;
  }
}
