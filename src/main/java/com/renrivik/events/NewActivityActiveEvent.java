/*
 * Wraps an Activity reference that is set once in the constructor and only read back afterwards.
 */
package com.renrivik.events;

import android.app.Activity;

public class NewActivityActiveEvent {
    private final Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public NewActivityActiveEvent(Activity activity) {
        this.activity = activity;
    }
}
