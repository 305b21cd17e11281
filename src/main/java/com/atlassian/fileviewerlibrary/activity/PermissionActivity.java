/*
 * Acts as a short-lived activity that asks the user for one runtime permission and reports the
 * answer by broadcast. onCreate checks that the intent carries an instance id, request id,
 * permission and explanation resource, then starts a request through the Consent library. The
 * system's permission result is forwarded to Consent, which calls back as granted or declined.
 * Either callback sends one internal broadcast carrying the answer and then finishes the activity.
 */
package com.atlassian.fileviewerlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.R;
import com.milatix.android.consent.Consent;
import com.milatix.android.consent.DeclinedPermissions;
import com.milatix.android.consent.PermissionRequest;

public class PermissionActivity extends AppCompatActivity {
    public static final String REQUEST_ID = "com.atlassian.fileviewerlibrary.permission.requestid";
    public static final String PERMISSION = "com.atlassian.fileviewerlibrary.permission";
    public static final String PERMISSION_EXPLANATION = "com.atlassian.fileviewerlibrary.permission.explanation";
    public static final String PERMISSION_GIVEN = "com.atlassian.fileviewerlibrary.permission.given";

    public static final int DOWNLOAD_NOT_VIEWABLE = 1;

    private static final String TAG = PermissionActivity.class.getSimpleName();

    private String instanceId;
    private int requestId;
    private int explanation;
    private String permission;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four extras are required; if any is missing, the activity logs an error and finishes
        // without sending a broadcast, so the caller hears nothing back.
        if (getIntent().hasExtra(REQUEST_ID) && getIntent().hasExtra("com.atlassian.fileviewerlibrary.instanceid")
                && getIntent().hasExtra(PERMISSION) && getIntent().hasExtra(PERMISSION_EXPLANATION)) {

            instanceId = getIntent().getStringExtra("com.atlassian.fileviewerlibrary.instanceid");
            requestId = getIntent().getIntExtra(REQUEST_ID, -1);
            permission = getIntent().getStringExtra(PERMISSION);
            explanation = getIntent().getIntExtra(PERMISSION_EXPLANATION, -1);

            // A -1 explanation means the extra held no usable resource id; this path also finishes
            // with no broadcast.
            if (permission != null && explanation != -1) {
                Consent.request(new PermissionRequest(this, permission) {
                    @Override
                    protected void onPermissionsGranted() {
                        sendPermissionBroadcast(true);
                    }

                    @Override
                    protected void onPermissionsDeclined(final DeclinedPermissions declinedPermissions) {
                        sendPermissionBroadcast(false);
                    }

                    @Override
                    protected AlertDialog.Builder onExplanationRequested(final AlertDialog.Builder builder,
                            final String[] permissionList) {
                        return builder.setTitle(R.string.permission_required)
                                      .setMessage(explanation);
                    }
                });
            } else {
                finish();
            }
        } else {
            Sawyer.e(TAG, "Missing instance id and/or request id for permission request");
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the closing transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Consent's grant and decline callbacks are only driven by this forwarded result.
        Consent.handle(requestCode, permissions, grantResults);
    }

    private void sendPermissionBroadcast(final boolean permissionGranted) {
        final Intent intent = new Intent();
        intent.setAction("com.atlassian.fileviewerlibrary.internal.broadcast");
        // The broadcast is tagged with the caller's instance id and carries internal action 5, the
        // permission, the outcome and the original request id, so the receiver can match the reply
        // to its request.
        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", instanceId);
        intent.putExtra("com.atlassian.fileviewerlibrary.internal.action", 5);
        intent.putExtra(PERMISSION, permission);
        intent.putExtra(PERMISSION_GIVEN, permissionGranted);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra("com.atlassian.fileviewerlibrary.internal.unregister_after_action", true);
        sendBroadcast(intent);

        finish();
    }
}
