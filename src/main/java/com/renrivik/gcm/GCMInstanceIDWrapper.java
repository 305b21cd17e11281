/*
 * Requests the Firebase instance ID asynchronously and passes its token to the one registered
 * listener when the task completes. Failed tasks are ignored, and the listener must be set before
 * the task completes.
 */
package com.renrivik.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class GCMInstanceIDWrapper {
    private OnTokenReceivedListener onTokenReceivedListener;

    void setOnTokenReceivedListener(OnTokenReceivedListener onTokenReceivedListener) {
        this.onTokenReceivedListener = onTokenReceivedListener;
    }

    public void getGCMToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) return;

                    InstanceIdResult result = task.getResult();
                    onTokenReceivedListener.onNewFirebaseToken(result.getToken());
                });
    }

    interface OnTokenReceivedListener {
        void onNewFirebaseToken(String token);
    }
}
