/*
 * Draws a colour code as its own text followed by a square swatch. getSize reserves the width of
 * the text, the gap and the swatch, and draw paints them at the same offsets. The gap and swatch
 * sizes scale with the paint's text size.
 */
package com.renrivik.renderEngine.spans;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Shows a colour code such as "#1a2b3c" followed by a small square filled with that colour. The
 * square is as high as the text and has a thin grey border, so light colours stay visible.
 */
public class HexColorSpan extends ReplacementSpan {

    private static final int BORDER_COLOR = Color.GRAY;

    private final int color;

    public HexColorSpan(String hexColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // code fails when the span is built, not when it is drawn.
        this.color = Color.parseColor(hexColor);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm from the paint keeps the line as tall as plain text would make it; the
            // swatch is sized to fit inside that height.
            paint.getFontMetricsInt(fm);
        }
        // At text size 40 the swatch is 32 and the gap 10, so the width is the text width plus 42,
        // rounded.
        return Math.round(paint.measureText(text, start, end) + swatchGap(paint) + swatchSize(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);

        float size = swatchSize(paint);
        float left = x + paint.measureText(text, start, end) + swatchGap(paint);
        // Centres the square between ascent and descent: with ascent -37, descent 9 and size 32,
        // the top is y - 37 + (46 - 32) / 2 = y - 30.
        float swatchTop = y + paint.ascent() + (-paint.ascent() + paint.descent() - size) / 2;

        // The paint is shared with the rest of the line, so its colour and style are saved here
        // and restored after both rectangles.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(left, swatchTop, left + size, swatchTop + size, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(BORDER_COLOR);
        canvas.drawRect(left, swatchTop, left + size, swatchTop + size, paint);
        paint.setStyle(oldStyle);
        paint.setColor(oldColor);
    }

    private static float swatchSize(Paint paint) {
        return paint.getTextSize() * 0.8f;
    }

    private static float swatchGap(Paint paint) {
        return paint.getTextSize() * 0.25f;
    }
}
