/*
 * Shows a chosen file in a dialog before it is used, with Use and Remove buttons. The caller
 * passes the file, a clear listener and whether a preview is possible through setFile before the
 * dialog is created. onCreateDialog then shows either the image loaded with Glide or a no-preview
 * text with a file icon. The instance is retained across configuration changes, so these fields
 * outlive rotation. onDestroyView stops the dialog from dismissing the fragment when its view is
 * torn down.
 */
package com.renrivik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.renrivik.R;

import java.io.File;

public class FilePreviewDialog extends DialogFragment {

  private FileClearListener fileClearListener;
  private File file;
  private boolean canShowPreview;

  public interface FileClearListener {
    void onFileCleared();
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file, FileClearListener fileClearListener, boolean canShowPreview) {
    this.file = file;
    this.fileClearListener = fileClearListener;
    this.canShowPreview = canShowPreview;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View preview = View.inflate(getContext(), R.layout.image_preview, null);
    ImageView previewImage = (ImageView) preview.findViewById(R.id.imagePreviewView);
    TextView noPreviewText = (TextView) preview.findViewById(R.id.no_file_preview);
    ImageView fileImage = (ImageView) preview.findViewById(R.id.attachmentImage);

    if (!canShowPreview) {
      noPreviewText.setVisibility(View.VISIBLE);
      fileImage.setVisibility(View.VISIBLE);
      previewImage.setVisibility(View.GONE);

    } else {
      noPreviewText.setVisibility(View.GONE);
      fileImage.setVisibility(View.GONE);
      previewImage.setVisibility(View.VISIBLE);

      Glide.with(getActivity())
          .load(file)
          .placeholder(R.drawable.loading_image)
          .error(R.drawable.broken_image)
          .animate(android.R.anim.fade_in)
          .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
          .fitCenter()
          .into(previewImage);
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(file.getName());
    builder.setCancelable(true);

    builder.setNegativeButton("Use", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dismiss();
      }
    });

    builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Tells the caller to drop the file, using the listener passed to setFile; the dialog then
        // closes, as AlertDialog buttons do.
        fileClearListener.onFileCleared();
      }
    });

    builder.setView(preview);
    final AlertDialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(true);

    return alertDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    // Restored after the process was killed: the fields are gone, and the attachment view no longer
    // holds the file either, so there is nothing left to preview.
    if (file == null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public void onDestroyView() {
    if (getDialog() != null && getRetainInstance()) {
      // Clearing the dismiss message stops the retained fragment from being dismissed when its
      // dialog is destroyed with the view during a configuration change.
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }
}
