package com.atlassian.fileviewerlibrary.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * This class creates a static-sized bitmap which maintains the aspect ratio of the image it is passed.
 *
 * An image needs to be shrunk if its height or width is larger than gl-texture-size.
 */
public class ImageConstraintTransformation extends BitmapTransformation {
    private static final String TAG = ImageConstraintTransformation.class.getSimpleName();

    private final int maxTextureSize;
    /**
     * Returned from getId, so it forms part of Glide's cache key. Transformations with different
     * texture sizes need different ids.
     */
    private String id;

    /**
     * Creates a new image constraint transformation
     *
     * @param ctx         The context of the activity, typically `this`.
     * @param id          The id associated with this particular transformation which is used by Glide's
     *                    memory and disk caches.
     * @param textureSize Override the default max texture size of 2048; values of 0 or less keep the default
     */
    public ImageConstraintTransformation(Context ctx, String id, int textureSize) {
        super(ctx);
        this.id = id;
        // For example, 4096 gives a 4096 limit, while 0 or -1 both give 2048.
        if (textureSize > 0) {
            this.maxTextureSize = textureSize;
        } else {
            this.maxTextureSize = 2048;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    private enum ConstraintMeasurement {
        Width,
        Height
    }

    /**
     * The measurement names the side that is scaled to keep the aspect ratio. The other side is
     * set to maxTextureSize, so a square image becomes maxTextureSize on both sides.
     */
    private class Constraint {
        private ConstraintMeasurement mMeasurement;

        public Constraint(ConstraintMeasurement measurement, Bitmap bitmap) {
            mMeasurement = measurement;
            mBitmap = bitmap;
            compute();
        }

        public int width;
        public int height;

        private Bitmap mBitmap;

        private int multiplier(ConstraintMeasurement measurement, Bitmap bitmap) {
            return measurement == ConstraintMeasurement.Width ? bitmap.getWidth() : bitmap.getHeight();
        }

        private int divisor(ConstraintMeasurement measurement, Bitmap bitmap) {
            return measurement == ConstraintMeasurement.Width ? bitmap.getHeight() : bitmap.getWidth();
        }

        private void compute() {
            // For a 4000x3000 bitmap with Height: ratio = 2048/4000 = 0.512 and height =
            // round(3000 * 0.512) = 1536, giving 2048x1536.
            float ratio = (float) maxTextureSize / (float) divisor(mMeasurement, mBitmap);
            int newMeasurement = Math.round((float) multiplier(mMeasurement, mBitmap) * ratio);

            //depending on what measurement we need to maintain, we need to appropriately scale the other value to match the aspect ratio of the image
            if (mMeasurement == ConstraintMeasurement.Height) {
                width = maxTextureSize;
                height = newMeasurement;
            } else {
                width = newMeasurement;
                height = maxTextureSize;
            }
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Sawyer.d(TAG, "Transforming bitmap");
        // A bitmap within the limit on both sides is returned as the same instance.
        if (toTransform.getHeight() > maxTextureSize || toTransform.getWidth() > maxTextureSize) {
            // the longer side is clamped to the max texture size
            ConstraintMeasurement measurement = toTransform.getWidth() > toTransform.getHeight() ? ConstraintMeasurement.Height : ConstraintMeasurement.Width;
            Constraint constraint = new Constraint(measurement, toTransform);
            // Passing false scales without bilinear filtering.
            toTransform = Bitmap.createScaledBitmap(toTransform, constraint.width, constraint.height, false);
        }
        return toTransform;
    }
}
