package com.atlassian.fileviewerlibrary.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewer;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.analytics.AnalyticsFactory;
import com.atlassian.fileviewerlibrary.analytics.FileViewerAnalyticsEvent;

/**
 * A progress dialog that, when built cancelable, lets the user cancel with the Cancel button, a
 * touch outside it, or the back key. Each cancel path runs cancelEvent(), which sets wasCancelled,
 * sends a cancel analytics event for the viewer's document and unregisters the FileViewer. Callers
 * can read wasCancelled() to tell a user cancel from a normal dismissal.
 */
public class FileViewerProgressDialog extends ProgressDialog {

    private static final String TAG = FileViewerProgressDialog.class.getSimpleName();

    private FileViewer fileViewer;

    /**
     * Set only by cancelEvent() and never cleared, so it stays true for the rest of this dialog's
     * life.
     */
    private boolean wasCancelled = false;
    private boolean cancelable;
    private boolean isConversion;


    public FileViewerProgressDialog(Context context, FileViewer fileViewer, boolean cancelable,
                                    boolean isConversion, DialogInterface.OnCancelListener onCancelListener) {
        super(context);

        this.fileViewer = fileViewer;
        this.cancelable = cancelable;
        this.isConversion = isConversion;

        // When not cancelable, no Cancel button, cancel listener or outside-touch cancel is set
        // up.
        if (cancelable) {
            makeCancellable(onCancelListener);
            onShowWhenCancelable();
        }

    }


    @Override
    public void onBackPressed() {
        // This runs even when the dialog is not cancelable. The super call then dismisses the
        // dialog only if it is cancelable.
        cancelEvent();
        Sawyer.d(TAG, "Dialog back pressed");
        super.onBackPressed();
    }

    private void onShowWhenCancelable() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // the button only exists once the dialog is shown
                FileViewerProgressDialog.this.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
                        FileViewerProgressDialog.this.getContext(), R.color.colorPrimary));
            }
        });
    }

    private void makeCancellable(DialogInterface.OnCancelListener onCancelListener) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        if (onCancelListener != null) {
            setOnCancelListener(onCancelListener);
        }

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancelEvent() runs before cancel(), so the analytics event and
                        // unregister happen before the caller's OnCancelListener fires.
                        cancelEvent();
                        cancel();
                    }
                });
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cancelable) {
            Rect dialogRect = new Rect();
            // The decor view's hit rect is the dialog's own area. A touch outside it counts as a
            // cancel, and the super call then cancels the dialog because canceled-on-touch-outside
            // is on.
            getWindow().getDecorView().getHitRect(dialogRect);
            if (!dialogRect.contains((int) event.getX(), (int) event.getY())) {
                cancelEvent();
            }
        }

        return super.onTouchEvent(event);
    }

    private void cancelEvent() {
        Sawyer.d(TAG, "Cancel ProgressDialog");

        wasCancelled = true;
        // With no FileViewer, cancelling only sets the flag.
        if (fileViewer != null) {
            FileViewerAnalyticsEvent fileViewerAnalyticsEvent =
                    AnalyticsFactory.cancelEvent(fileViewer.getDocument(), isConversion);
            fileViewer.sendAnalyticsEvent(fileViewerAnalyticsEvent);

            fileViewer.unregister();
        }

    }
}
