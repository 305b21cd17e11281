package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * This is a special ViewGroup which is designed to just wraps and pad a
 * SurfaceView containing a camera preview.
 */
public class CroppedCameraPreview extends ViewGroup {

    private boolean offsetPreview;
    private SurfaceView cameraSurface;
    private int previewWidth;
    private int previewHeight;

    public CroppedCameraPreview(Context context) {
        super(context);
        initialize(context);
    }

    public CroppedCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        this.cameraSurface = new SurfaceView(context);
        addView(cameraSurface);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    public SurfaceView getSurface() {
        return cameraSurface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers. The preview aspect only affects how the child
        // surface is laid out.
        int contentSpaceWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentSpaceHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(contentSpaceWidth, contentSpaceHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // A zero height means no preview size has been set yet.
        if (previewHeight == 0) {
            // If we don't know the preview size, don't crop anything.
            cameraSurface.layout(0, 0, r - l, b - t);
        }
        else {
            // The preview is always rotated sideways in the camera SurfaceView, but
            // the preview size returned from the camera is relative to CAMERA
            // ORIENTATION, not device orientation.
            int smallerSide, largerSide;

            // Normalises the camera-relative size so it does not matter which side the camera
            // reports first.
            if (previewWidth > previewHeight) {
                smallerSide = previewHeight;
                largerSide = previewWidth;
            }
            else {
                smallerSide = previewWidth;
                largerSide = previewHeight;
            }

            double screenWidth = (double)(r - l);
            // Scales the smaller side to this group's width. For example, 1280x720 on a width of
            // 1080 gives 1280 * 1.5 = 1920 tall. Whatever falls outside this group's bounds is
            // cropped.
            int croppedLong = (int)((double)largerSide * (screenWidth / smallerSide));

            int offset = 0;

            if (offsetPreview) {
                // Shift the surface up by a third of its scaled height.
                offset = (-1 * croppedLong) / 3;
            }

            cameraSurface.layout(0, offset, r - l, croppedLong + offset);
        }
    }

    /**
     * Takes effect at the next layout pass; this does not request one.
     */
    public void setOffsetPreview(boolean offsetPreview) {
        this.offsetPreview = offsetPreview;
    }
}
