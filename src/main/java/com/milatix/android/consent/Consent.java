package com.milatix.android.consent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and calls the request back once the user has answered.
 */
public final class Consent {

    private static final SparseArray<PermissionRequest> sPendingRequests = new SparseArray<>();
    private static int sNextRequestCode = 1;

    private Consent() {
    }

    /**
     * Calls back at once when every permission is already granted; otherwise asks the system,
     * first showing the request's explanation for permissions the user has declined before.
     */
    public static void request(final PermissionRequest permissionRequest) {
        final Activity activity = permissionRequest.getContext();
        final List<String> missing = new ArrayList<>();
        final List<String> toExplain = new ArrayList<>();
        for (String permission : permissionRequest.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    toExplain.add(permission);
                }
            }
        }

        if (missing.isEmpty()) {
            permissionRequest.onPermissionsGranted();
            return;
        }

        final String[] permissions = missing.toArray(new String[missing.size()]);
        if (toExplain.isEmpty()) {
            ask(permissionRequest, permissions);
        } else {
            permissionRequest.onExplanationRequested(new AlertDialog.Builder(activity),
                    toExplain.toArray(new String[toExplain.size()]))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(permissionRequest, permissions);
                        }
                    })
                    .show();
        }
    }

    /**
     * Hands the system's answer to the request it belongs to; answers to requests not made here
     * are ignored.
     */
    public static void handle(final int requestCode, final String[] permissions, final int[] grantResults) {
        final PermissionRequest permissionRequest;
        synchronized (sPendingRequests) {
            permissionRequest = sPendingRequests.get(requestCode);
            sPendingRequests.remove(requestCode);
        }
        if (permissionRequest == null) {
            return;
        }

        final DeclinedPermissions declinedPermissions =
                DeclinedPermissions.from(permissions, grantResults, permissionRequest);
        // An interrupted request comes back with no permissions at all, and counts as declined.
        if (permissions.length > 0 && declinedPermissions.isEmpty()) {
            permissionRequest.onPermissionsGranted();
        } else {
            permissionRequest.onPermissionsDeclined(declinedPermissions);
        }
    }

    private static void ask(final PermissionRequest permissionRequest, final String[] permissions) {
        final int requestCode;
        synchronized (sPendingRequests) {
            // Support activities accept only the lower 16 bits as a request code.
            requestCode = sNextRequestCode;
            sNextRequestCode = sNextRequestCode % 0xffff + 1;
            sPendingRequests.put(requestCode, permissionRequest);
        }
        ActivityCompat.requestPermissions(permissionRequest.getContext(), permissions, requestCode);
    }
}
