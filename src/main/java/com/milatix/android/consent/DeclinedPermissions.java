/*
 * Collects the permissions that a runtime permission request did not grant. Each one is paired
 * with a flag saying the system would not show a rationale for it. The static factory builds the
 * list from the request callback's arrays, and isEmpty reports whether every permission was
 * granted.
 */
package com.milatix.android.consent;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class DeclinedPermissions {

    private List<DeclinedPermission> mDeclinedPermissions;

    public static DeclinedPermissions from(final String[] permissions,
                                           final int[] grantResults,
                                           final PermissionRequest permissionRequest) {
        List<DeclinedPermission> permissionList = new ArrayList<>();

        // Both arrays are read by the same index, so grantResults must be at least as long as
        // permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The flag is the negation of shouldShowRequestPermissionRationale for that
                // permission.
                permissionList.add(new DeclinedPermission(
                        permissions[i],
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                                permissionRequest.getContext(),
                                permissions[i])));
            }
        }

        return new DeclinedPermissions(permissionList);
    }

    private DeclinedPermissions(List<DeclinedPermission> declinedPermissions) {
        mDeclinedPermissions = declinedPermissions;
    }

    public boolean isEmpty() {
        return mDeclinedPermissions.isEmpty();
    }
}
