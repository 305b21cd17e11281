/*
 * Base for ImageProvider implementations that keeps the Context and sizes drawables from tag
 * attributes. scaleDrawable asks ImageDimensionParser for a width and height pair and, if it gets
 * one, hands it to ScaleUtils with the display metrics; otherwise the drawable keeps its intrinsic
 * size.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.renrivik.renderEngine.ImageDimensionParser;
import com.renrivik.renderEngine.ImageProvider;

import org.xml.sax.Attributes;

public abstract class BaseImageProvider implements ImageProvider {
    protected final Context context;

    public BaseImageProvider(Context context) {
        this.context = context;
    }

    void scaleDrawable(DisplayMetrics metrics, Drawable drawable, Attributes attributes) {
        Pair<Integer, Integer> dims = ImageDimensionParser.parseDimensions(attributes);
        // For example, a drawable with an intrinsic size of 48x32 gets bounds 0, 0, 48, 32.
        if (dims == null) { // no dimensions available, use the intrinsic size
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            ScaleUtils.scaleDrawable(metrics, drawable, dims.first, dims.second);
        }
    }

}
