/*
 * Stand-in for the PDF renderer SDK (not served): renders pages to bitmaps. The stand-in draws no
 * page content: the bitmap is the paper color (inverted or gray as asked).
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import rx.Observable;

public class PageRenderer {

    /**
     * The document, page index, region and cancellation arguments are ignored: the bitmap is only
     * filled with the paper color, where the SDK draws that part of the page.
     */
    public static Observable<Bitmap> renderPageRegion(InternalDocument document, int pageIndex, int paperColor,
            Bitmap reuseBitmap, int width, int height, int regionX, int regionY, int regionFullPageWidth,
            int regionFullPageHeight, boolean invertColors, boolean toGrayscale, Object cancellation) {
        return Observable.just(paper(reuseBitmap, width, height, paperColor, invertColors, toGrayscale));
    }

    public static Observable<Bitmap> renderPageCached(InternalDocument document, int pageIndex, Bitmap bitmap,
            int paperColor, boolean invertColors, boolean toGrayscale, Object cancellation) {
        return Observable.just(paper(bitmap, bitmap.getWidth(), bitmap.getHeight(), paperColor, invertColors, toGrayscale));
    }

    public static Observable<Bitmap> renderPageCached(InternalDocument document, int pageIndex, int width, int height,
            int paperColor, boolean invertColors, boolean toGrayscale, Object cancellation) {
        return Observable.just(paper(null, width, height, paperColor, invertColors, toGrayscale));
    }

    private static Bitmap paper(Bitmap bitmap, int width, int height, int color, boolean invert, boolean gray) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (gray) {
            r = g = b = (r * 30 + g * 59 + b * 11) / 100;
        }
        if (invert) {
            r = 255 - r;
            g = 255 - g;
            b = 255 - b;
        }
        bitmap.eraseColor(Color.argb(Color.alpha(color), r, g, b));
        return bitmap;
    }
}
