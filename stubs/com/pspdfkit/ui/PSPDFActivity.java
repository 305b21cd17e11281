/*
 * Stand-in for the PDF renderer SDK (not served): the SDK's own document activity; the app shows
 * documents in its own activity, so this one stays empty.
 */
package com.pspdfkit.ui;

import android.support.v7.app.AppCompatActivity;

public class PSPDFActivity extends AppCompatActivity {
}
