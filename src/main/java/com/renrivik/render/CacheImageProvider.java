/*
 * Serves drawables for rendered image sources from an in-memory cache without fetching anything.
 * getDrawable blocks on the cache lookup for the source key. A hit is sized to the tag's
 * dimensions and returned, while a miss is logged and answered with a dark gray placeholder sized
 * the same way. Subclasses can also use an error placeholder built from the platform delete icon.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.data.Cache;

import org.xml.sax.Attributes;

public class CacheImageProvider extends BaseImageProvider {
    private static final String TAG = "CacheImageProvider";
    private static final int DEFAULT_PLACEHOLDER_WIDTH = 30;
    private static final int DEFAULT_PLACEHOLDER_HEIGHT = 30;

    protected final Cache.Memory<String, Drawable> cache;

    public CacheImageProvider(Context context, Cache.Memory<String, Drawable> cache) {
        super(context);
        this.cache = cache;
    }

    @Override
    public Drawable getDrawable(String src, Attributes attributes) {
        // Waits for the lookup to finish and takes its last emitted value, or null if it emits
        // nothing.
        Drawable drawable = cache.get(src).toBlocking().lastOrDefault(null);
        if (drawable != null) {
            // Bounds are set again on every hit, from the current display metrics and this tag's
            // attributes.
            scaleDrawable(getDisplayMetrics(), drawable, attributes);
            return drawable;
        }
        Sawyer.v(TAG, "Cache miss for %s", src);
        return getPlaceholderDrawable(attributes);
    }

    /**
     * Reads the default display's metrics on every call; they are not stored.
     */
    DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private Drawable getPlaceholderDrawable(Attributes attributes) {
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.adg_dark_gray));
        // Starts at 30x30, after which scaleDrawable resets the bounds from the tag attributes.
        colorDrawable.setBounds(0, 0, DEFAULT_PLACEHOLDER_WIDTH, DEFAULT_PLACEHOLDER_HEIGHT);
        scaleDrawable(getDisplayMetrics(), colorDrawable, attributes);
        return colorDrawable;
    }

    protected Drawable getErrorPlaceholder() {
        Drawable errorDrawable = context.getResources().getDrawable(android.R.drawable.ic_delete);
        // Uses the icon's own intrinsic width and height as its bounds.
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        return errorDrawable;
    }

}
