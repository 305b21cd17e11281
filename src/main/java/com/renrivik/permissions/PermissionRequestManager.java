/*
 * Requests Android runtime permissions through the Permiso singleton and turns the per-permission
 * answers into one of two callbacks. Each public method fixes a list of permissions and delegates
 * to requestPermission, which registers an anonymous result listener. The listener reports granted
 * only when every requested permission is granted, and otherwise reports denied once. When a
 * rationale string is given, it is shown in a Permiso dialog; with none, the request goes on
 * straight away.
 */
package com.renrivik.permissions;

import android.Manifest;

import com.greysonparrelli.permiso.Permiso;

/**
 *
 *
 * To use, do this:
 *
 *      PermissionRequestManager manager = new PermissionRequestManager();
 *      manager.requestCameraPermission(callback);
 *
 *
 */
public class PermissionRequestManager {
    /**
     * For each request, exactly one of these two methods is called once the results arrive.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }
    public void requestPhoneStatePermission(PermissionCallback cb, String rationale) {
        requestPermission(cb, rationale, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestWriteStoragePermission(PermissionCallback permissionCallback) {
       requestPermission(permissionCallback, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public void requestCameraPermission(PermissionCallback permissionCallback) {
        requestPermission(permissionCallback, null, Manifest.permission.CAMERA);
    }
    /**
     * Both permissions go into one request, so a denial of either one leads to onPermissionDenied.
     */
    public void requestCameraAndStoragePermissions(PermissionCallback permissionCallback) {
        requestPermission(permissionCallback, null,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermission(final PermissionCallback permissionCallback,
            final String rationale, final String... permissions) {
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {

            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                // Stops at the first permission that was not granted. For example, with camera
                // granted and storage denied, onPermissionDenied is called once and
                // onPermissionGranted is never called.
                for (String permission : permissions) {
                    if (!resultSet.isPermissionGranted(permission)) {
                        permissionCallback.onPermissionDenied();
                        return;
                    }
                }
                permissionCallback.onPermissionGranted();
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided iOnRationaleProvided,
                    String... strings) {
                // With a null rationale there is no dialog, so onRationaleProvided is called
                // directly to let Permiso go on with the request.
                if (rationale != null) {
                    Permiso.getInstance().showRationaleInDialog("", rationale, null,
                            iOnRationaleProvided);
                } else {
                    iOnRationaleProvided.onRationaleProvided();
                }
            }
        }, permissions);
    }
}
