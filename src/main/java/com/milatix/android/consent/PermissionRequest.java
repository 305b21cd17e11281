package com.milatix.android.consent;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * A request for runtime permissions made from an activity, handed to {@link Consent#request}. The
 * activity must pass its onRequestPermissionsResult on to {@link Consent#handle}.
 */
public abstract class PermissionRequest {

    private final Activity mActivity;
    private final String[] mPermissions;

    public PermissionRequest(final Activity activity, final String... permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }

    public Activity getContext() {
        return mActivity;
    }

    String[] getPermissions() {
        return mPermissions;
    }

    protected abstract void onPermissionsGranted();

    protected abstract void onPermissionsDeclined(DeclinedPermissions declinedPermissions);

    /**
     * Fills in the dialog shown before asking again for permissions the user declined before.
     */
    protected abstract AlertDialog.Builder onExplanationRequested(AlertDialog.Builder builder,
                                                                  String[] permissionsToExplain);
}
