/*
 * Service subclass that sets up the uploader and routes each intent, by its action string, to a
 * retry or cancel call on the base handler, passing along a notification id extra. Callers build
 * those intents with the nested builder, which pairs the action with the id so onHandleIntent can
 * read both back.
 */
package com.renrivik.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.api.FileUploader_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UploadRetryHandler_ extends UploadRetryHandler
{
    public final static String ACTION_RETRY_UPLOAD = "retryUpload";
    public final static String ACTION_CANCEL_UPLOAD = "cancelUpload";
    public final static String NOTIF_ID_EXTRA = "notifId";

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the uploader field is already set when the base class's
        // onCreate executes.
        init_();
        super.onCreate();
    }

    private void init_() {
        uploader = FileUploader_.getInstance_(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base handler sees each intent before the routing below; a null action matches
        // neither constant, so nothing more is dispatched.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_RETRY_UPLOAD .equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // Bundle.getInt returns 0 when the key is absent, so an intent with extras but no
                // id still dispatches with id 0.
                int notifId = extras_.getInt(NOTIF_ID_EXTRA);
                super.retryUpload(notifId);
            }
        }
        else if (ACTION_CANCEL_UPLOAD .equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                int notifId = extras_.getInt(NOTIF_ID_EXTRA);
                super.cancelUpload(notifId);
            }
        }
    }

    public static UploadRetryHandler_.IntentBuilder_ intent(Context context) {
        return new UploadRetryHandler_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UploadRetryHandler_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UploadRetryHandler_.class);
        }

        /**
         * Sets the action that onHandleIntent matches and the id extra it reads back; cancelUpload
         * does the same with the cancel action.
         */
        public UploadRetryHandler_.IntentBuilder_ retryUpload(int notifId) {
            action(ACTION_RETRY_UPLOAD);
            notifId(notifId);
            return this;
        }

        public UploadRetryHandler_.IntentBuilder_ notifId(int notifId) {
            return super.extra(NOTIF_ID_EXTRA, notifId);
        }

        public UploadRetryHandler_.IntentBuilder_ cancelUpload(int notifId) {
            action(ACTION_CANCEL_UPLOAD);
            notifId(notifId);
            return this;
        }

    }

}
