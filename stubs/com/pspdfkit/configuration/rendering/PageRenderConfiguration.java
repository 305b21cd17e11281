/*
 * Stand-in for the PDF renderer SDK (not served): how a page is rendered to a bitmap
 * (PSPDFDocument.renderPageToBitmap).
 */
package com.pspdfkit.configuration.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PageRenderConfiguration {

    public final Bitmap reuseBitmap;
    public final boolean renderRegion;
    public final int paperColor;
    public final int regionX;
    public final int regionY;
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;
    public final boolean invertColors;
    public final boolean toGrayscale;
    public final boolean useCache;

    private PageRenderConfiguration(Builder builder) {
        reuseBitmap = builder.reuseBitmap;
        renderRegion = builder.renderRegion;
        paperColor = builder.paperColor;
        regionX = builder.regionX;
        regionY = builder.regionY;
        regionFullPageWidth = builder.regionFullPageWidth;
        regionFullPageHeight = builder.regionFullPageHeight;
        invertColors = builder.invertColors;
        toGrayscale = builder.toGrayscale;
        useCache = builder.useCache;
    }

    public static class Builder {
        private Bitmap reuseBitmap;
        private boolean renderRegion;
        private int paperColor = Color.WHITE;
        private int regionX;
        private int regionY;
        private int regionFullPageWidth;
        private int regionFullPageHeight;
        private boolean invertColors;
        private boolean toGrayscale;
        private boolean useCache = true;

        /**
         * This Builder has no setters, unlike the SDK's, so build() always gives white paper, the
         * cache on, no region and no reuse bitmap.
         */
        public PageRenderConfiguration build() {
            return new PageRenderConfiguration(this);
        }
    }
}
