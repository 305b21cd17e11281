/*
 * Holds an emoticon drawable with its width, height and a download-failed flag.
 */
package com.renrivik.renderEngine.util;

import android.graphics.drawable.Drawable;

public class EmoticonDrawableResponse {
    public int width = 0;
    public int height = 0;
    public Drawable emoticonDrawable = null;
    public boolean downloadFailed;
}
