/*
 * Runs upload notification actions on an IntentService worker thread. createRetryIntent and
 * createCancelIntent build intents that differ only in their action, and onHandleIntent routes
 * each by action to FileUploader with the notification id from the extras. The uploader is
 * injected in onCreate, before any intent is handled.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.FileUploader;

import javax.inject.Inject;

/**
 * Handles the Retry and Cancel buttons of an upload notification. The notification id is the key
 * under which {@link FileUploader} keeps the upload.
 */
public class UploadRetryHandler extends IntentService {

    private static final String TAG = UploadRetryHandler.class.getSimpleName();

    public static final String ACTION_RETRY_UPLOAD = "retryUpload";
    public static final String ACTION_CANCEL_UPLOAD = "cancelUpload";
    public static final String NOTIF_ID_EXTRA = "notifId";

    @Inject FileUploader uploader;

    public UploadRetryHandler() {
        super("UploadRetryHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RenriVikApplication.getComponent(this).inject(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        // Other actions, and intents without extras, are ignored.
        if (extras == null) {
            return;
        }
        // getInt gives 0 when the extra is absent, and that 0 is handed to the uploader like any
        // other id.
        int notifId = extras.getInt(NOTIF_ID_EXTRA);
        // An action other than retry or cancel falls through both branches and does nothing.
        if (ACTION_RETRY_UPLOAD.equals(action)) {
            retryUpload(notifId);
        } else if (ACTION_CANCEL_UPLOAD.equals(action)) {
            cancelUpload(notifId);
        }
    }

    void retryUpload(int notifId) {
        Sawyer.d(TAG, "Retrying upload %s", notifId);
        // Only the id goes to the uploader, so it must still hold the upload under that key when
        // the button is pressed.
        uploader.retryUpload(notifId);
    }

    void cancelUpload(int notifId) {
        Sawyer.d(TAG, "Cancelling upload %s", notifId);
        uploader.cancelUpload(notifId);
    }

    public static Intent createRetryIntent(Context context, int notifId) {
        return createIntent(context, ACTION_RETRY_UPLOAD, notifId);
    }

    public static Intent createCancelIntent(Context context, int notifId) {
        return createIntent(context, ACTION_CANCEL_UPLOAD, notifId);
    }

    /**
     * Both public builders go through here, so the service class and extra key cannot drift apart
     * between the retry and cancel intents.
     */
    private static Intent createIntent(Context context, String action, int notifId) {
        Intent intent = new Intent(context, UploadRetryHandler.class);
        intent.setAction(action);
        intent.putExtra(NOTIF_ID_EXTRA, notifId);
        return intent;
    }
}
