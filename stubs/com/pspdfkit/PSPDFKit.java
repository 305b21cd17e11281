/*
 * Stand-in for the PDF renderer SDK (not served): the renderer's entry point. The stand-in cannot
 * verify a license key; it refuses a missing or empty one.
 */
package com.pspdfkit;

import android.content.Context;
import android.text.TextUtils;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;

public class PSPDFKit {

    public static void initialize(Context context, String licenseKey) {
        if (TextUtils.isEmpty(licenseKey)) {
            throw new PSPDFInvalidLicenseException("A license key is required.");
        }
    }
}
