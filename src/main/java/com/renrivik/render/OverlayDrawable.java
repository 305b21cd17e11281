package com.renrivik.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A {@link Drawable} that can overlay one {@link Drawable} onto another.
 * Used for drawing the scumbag's hat (top layer) over another emoticon (bottom layer).
 */
public class OverlayDrawable extends Drawable {

    private int offsetX;
    private int offsetY;
    private Drawable top;
    private Drawable bottom;

    public OverlayDrawable(Drawable top, Drawable bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the result is two layers composited.
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public void setAlpha(int alpha) {

    }
    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Offset in pixels, applied to the top layer only; the bottom keeps its own bounds.
     */
    public void setTopOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * The bottom is drawn first so the top covers it. save/restore keeps the translation from
     * affecting later drawing on the same canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        bottom.draw(canvas);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        top.draw(canvas);
        canvas.restore();
    }
}
