/*
 * Stand-in for the PDF renderer SDK (not served): the colors links are drawn with; made by the in-
 * tree AutoParcel_AnnotationRenderConfiguration.
 */
package com.pspdfkit.configuration.rendering;

import android.os.Parcelable;

public abstract class AnnotationRenderConfiguration implements Parcelable {

    public abstract int getLinkAnnotationBackgroundColor();

    public abstract int getLinkAnnotationBorderColor();

    public abstract int getLinkAnnotationHighlightBackgroundColor();

    public abstract int getLinkAnnotationHighlightBorderColor();
}
