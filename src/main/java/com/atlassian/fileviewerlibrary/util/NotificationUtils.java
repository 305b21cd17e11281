/*
 * Snackbar and toast helpers. Snackbars are built but not shown, and come back null when there is
 * no parent view, so callers must check before calling show(). Toasts are shown at once, for the
 * long duration.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class NotificationUtils {

    public static Snackbar getSnackBar(View parentLayout, String message) {
        return (parentLayout != null) ?
                Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG) : null;
    }

    public static Snackbar getSnackBar(View parentLayout, String message,
                                       String actionStringId, View.OnClickListener action,
                                       Snackbar.Callback callback) {
        Snackbar snackbar = null;

        if (parentLayout != null) {
            snackbar = getSnackBar(parentLayout, message);

            // An action is added only when both a label and a listener are given.
            if (actionStringId != null && action != null) {
                snackbar.setAction(actionStringId, action);
            }

            if (callback != null) {
                snackbar.setCallback(callback);
            }
        }

        return snackbar;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resId) {
        // Resolves the string resource first, then shows it like a text toast.
        showToast(context, context.getString(resId));
    }
}
