/*
 * Contract for fetching an image from a URL as a Bitmap.
 */
package com.renrivik.net;

import android.graphics.Bitmap;

public interface BitmapDownloader {
    Bitmap download(String url);
}
