package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

/**
 * Utility methods to scale images to match the device's screen density
 */
public class ScaleUtils {

    private ScaleUtils() {
    }
    
    /**
     * Scale a {@link Drawable} up to the appropriate size for the device's resolution.
     * @param image the image to scale
     * @param width desired width of scaled image, or null to scale the image to the appropriate size from height
     * @param height desired height of scaled image, or null to scale the image to the appropriate size from width
     */
    public static void scaleDrawable(Context context, Drawable image, Integer width, Integer height) {
        // Reads the default display's metrics; the overload below does the scaling.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        scaleDrawable(metrics,image,width,height);
    }

    /**
     * Scale a {@link Drawable} up to the appropriate size for the device's resolution.
     * @param metrics density metrics for device
     * @param image the image to scale
     * @param width desired width of scaled image, or null to scale the image to the appropriate size from height
     * @param height desired height of scaled image, or null to scale the image to the appropriate size from width
     */
    public static void scaleDrawable(DisplayMetrics metrics, Drawable image, Integer width, Integer height) {
        // Width and height are in dp and are multiplied by density to get pixel bounds.
        float density = metrics.density;
        // With only width given, height keeps the aspect ratio. Example: intrinsic 40x20 with
        // width 60 gives ratio 1.5 and height 30; at density 2 the bounds are 120x60.
        if (width != null && height == null) {
            float ratio = width.floatValue()/image.getIntrinsicWidth();
            height = (int)(image.getIntrinsicHeight()*ratio);
        }
        // Both sizes are set by the block above when width was given, so this only runs when
        // height alone was given.
        if (height != null && width == null) {
            float ratio = height.floatValue()/image.getIntrinsicHeight();
            width = (int)(image.getIntrinsicWidth()*ratio);
        }
        // With neither size given, the intrinsic size is used and only density is applied.
        if (height == null) height = image.getIntrinsicHeight();
        if (width == null) width = image.getIntrinsicWidth();
        // Bounds always start at 0,0. The casts truncate, e.g. 25 dp at density 1.5 gives 37
        // pixels.
        image.setBounds(0,0,(int)(width*density),(int)(height*density));
    }
    
    /**
     * Unlike scaleDrawable, both width and height must be non-null; unboxing a null throws
     * NullPointerException.
     */
    public static void setScaledEmoticonBounds(DisplayMetrics metrics, Integer width, Integer height, EmoticonDrawableResponse response) {
    	float density = metrics.density;
        response.width = (int)(width*density);
        response.height = (int)(height*density);
    }
    
    public static void setScaledEmoticonBounds(Context context,
			Integer width, Integer height, EmoticonDrawableResponse response) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        setScaledEmoticonBounds(metrics, width, height, response);
		
	}

    /**
     * Height of the default display in pixels.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }
}
