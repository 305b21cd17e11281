/*
 * Small view helpers: removing a global-layout listener across API levels and applying the app's
 * slide animations when switching activities.
 */
package com.renrivik.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renrivik.R;

public class ViewUtils {

    private ViewUtils() {
        // Util class
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (v != null) {
            ViewTreeObserver obs = v.getViewTreeObserver();
            // Before Jelly Bean only removeGlobalOnLayoutListener exists, so the older name is
            // used there; a null view is ignored.
            if (VersionUtils.isBuildVersionUnderJellyBean()) {
                obs.removeGlobalOnLayoutListener(listener);
            } else {
                obs.removeOnGlobalLayoutListener(listener);
            }
        }
    }

    /**
     * Must run right after finish() or startActivity() to affect that transition. The back
     * transition uses the right-side slides and the forward one uses the left-side slides.
     */
    public static void setOverrideForActivityBackTransition(final Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
    }

    public static void setOverrideForActivityForwardTransition(final Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
    }
}
