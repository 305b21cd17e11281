/*
 * Null-tolerant helpers for showing, hiding and updating dialogs, plus factories that build the
 * library's progress dialog as a spinner or as a 0–100 bar, and a plain item-list alert. The
 * factories only configure a dialog; callers show it, for example through showDialog, and feed
 * percentages to setProgress.
 */
package com.atlassian.fileviewerlibrary.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.atlassian.fileviewerlibrary.FileViewer;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.view.FileViewerProgressDialog;

public class DialogUtils {
    /**
     * Skips null and already-visible dialogs, so repeated calls are harmless.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Mirror of showDialog: dismisses only a non-null dialog that is currently showing.
     */
    public static void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void setProgress(ProgressDialog dialog, int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void setMessage(ProgressDialog dialog, String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public static FileViewerProgressDialog indeterminateDialog(Context context,
            FileViewer fileViewer, boolean handleCancel, DialogInterface.OnCancelListener onCancelListener) {
        // Theme support is on by default for the spinner form.
        return indeterminateDialog(context, fileViewer, handleCancel, onCancelListener, true);
    }

    public static FileViewerProgressDialog indeterminateDialog(Context context, FileViewer fileViewer, boolean handleCancel, DialogInterface.OnCancelListener onCancelListener, boolean supportsThemes) {
        FileViewerProgressDialog dialog = new FileViewerProgressDialog(context, fileViewer, handleCancel, supportsThemes, onCancelListener);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.preparing_document));
        return dialog;
    }

    public static FileViewerProgressDialog determinateDialog(Context context, FileViewer fileViewer, boolean handleCancel, DialogInterface.OnCancelListener onCancelListener) {
        // The bar form always passes false for theme support, unlike the spinner's default.
        FileViewerProgressDialog dialog = new FileViewerProgressDialog(context, fileViewer, handleCancel, false, onCancelListener);
        dialog.setIndeterminate(false);
        // With a max of 100, the value given to setProgress is a percent; for example, 40 fills
        // the bar to 40%.
        dialog.setMax(100);
        // An empty format hides the "current/max" number text, leaving the bar and its percent.
        dialog.setProgressNumberFormat("");
        dialog.setMessage(context.getText(R.string.loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

    /**
     * The listener receives the index of the tapped entry in items.
     */
    public static AlertDialog listDialog(@NonNull final Context context, final String[] items,
                                         final DialogInterface.OnClickListener listener) {
        return
                new AlertDialog
                        .Builder(context)
                        .setItems(items, listener)
                        .create();
    }
}
