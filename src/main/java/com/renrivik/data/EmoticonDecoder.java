/*
 * Turns downloaded emoticon bytes into a Drawable. URLs ending in ".gif" are first tried as
 * animated GifDrawables. Otherwise, or if that throws, the bytes are decoded as a bitmap and
 * passed with its pixel size to ScaleUtils. A plain red drawable is returned when the bytes are
 * null or cannot be decoded, so decode never returns null.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.renrivik.render.ScaleUtils;

import pl.droidsonroids.gif.GifDrawable;

public class EmoticonDecoder {

    private final Context context;

    public EmoticonDecoder(Context context) {
        this.context = context;
    }

    public Drawable decode(String url, byte[] bytes) {
        if (bytes != null) {
            if (shouldBeGif(url)) {
                try {
                    return new GifDrawable(bytes);
                } catch (Exception e) {
                    // fall back and assume a still bitmap
                }
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                ScaleUtils.scaleDrawable(context, drawable, bitmap.getWidth(), bitmap.getHeight());
                return drawable;
            }
        }

        return new ColorDrawable(Color.RED);
    }

    private boolean shouldBeGif(String imgUrl) {
        // The check is case-sensitive, so a URL ending in ".GIF" is decoded as a still bitmap.
        return imgUrl != null && imgUrl.endsWith(".gif");
    }

}
