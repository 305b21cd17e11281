/*
 * Stand-in for the PDF renderer SDK (not served): the panel that shows the properties of an
 * annotation.
 */
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.os.Parcelable;
import android.widget.FrameLayout;

public class PropertyInspector extends FrameLayout {

    public PropertyInspector(Context context) {
        super(context);
    }

    /** Public, so that the controller of the inspector can keep its state. */
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
