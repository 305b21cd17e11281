/*
 * Finds an activity's framework content container (android.R.id.content) as a ViewGroup.
 */
package com.renrivik.ui;

import android.app.Activity;
import android.view.ViewGroup;

public class HomeContainer {

    public static ViewGroup bind(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
