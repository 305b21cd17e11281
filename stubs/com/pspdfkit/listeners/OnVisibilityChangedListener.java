/*
 * Stand-in for the PDF renderer SDK (not served): told when a view of the renderer is shown or
 * hidden.
 */
package com.pspdfkit.listeners;

import android.view.View;

public interface OnVisibilityChangedListener {

    void onShow(View view);

    void onHide(View view);
}
