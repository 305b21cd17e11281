/*
 * Connects a ChatInputWidget's bound fields to the views under a source view: each id is looked
 * up, checked against the field's type and assigned, and the send button also gets a click
 * listener that calls onSendClick. unbind undoes this once, nulling the fields and detaching the
 * click listener.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.message.MessageAttachmentCameraPreview;

public class ChatInputWidget_ViewBinding<T extends ChatInputWidget> implements Unbinder {
  protected T target;

  /**
   * Keeps the send button so unbind can still remove its click listener after target.sendButton is
   * cleared.
   */
  private View view2131362176;

  public ChatInputWidget_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id fails with this description, which names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'onSendClick'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", Button.class);
    view2131362176 = view;
    // DebouncingOnClickListener suppresses repeat clicks delivered in quick succession before they
    // reach onSendClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.messageInput, "field 'messageInput'", EditText.class);
    target.fileAttacher = Utils.findRequiredViewAsType(source, R.id.fileAttachment, "field 'fileAttacher'", FileAttachmentPreview.class);
    target.readOnlyLayout = Utils.findRequiredViewAsType(source, R.id.read_only_layout, "field 'readOnlyLayout'", LinearLayout.class);
    target.readOnlyTextView = Utils.findRequiredViewAsType(source, R.id.read_only_textview, "field 'readOnlyTextView'", TextView.class);
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraPreview'", MessageAttachmentCameraPreview.class);
    target.imagePickerView = Utils.findRequiredViewAsType(source, R.id.image_picker_view, "field 'imagePickerView'", ImagePickerView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sendButton = null;
    target.messageInput = null;
    target.fileAttacher = null;
    target.readOnlyLayout = null;
    target.readOnlyTextView = null;
    target.cameraPreview = null;
    target.imagePickerView = null;
    target.inputLayout = null;

    view2131362176.setOnClickListener(null);
    view2131362176 = null;

    this.target = null;
  }
}
