/*
 * Stand-in for the PDF renderer SDK (not served): the SDK's feature checks; the stand-in has no
 * annotation editing.
 */
package com.pspdfkit.framework;

import android.app.Activity;

import com.pspdfkit.configuration.PSPDFConfiguration;

public class FrameworkServices {

    private static final FeatureChecker FEATURE_CHECKER = new FeatureChecker();

    public static FeatureChecker getFeatureChecker() {
        return FEATURE_CHECKER;
    }

    public static class FeatureChecker {
        public boolean isAnnotationEditingAvailable(Activity activity, PSPDFConfiguration configuration) {
            return false;
        }
    }
}
