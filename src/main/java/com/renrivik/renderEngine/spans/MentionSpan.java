/*
 * A replacement span that draws a mention as text inside a rounded, bordered pill. The constructor
 * picks the self or other colour scheme. getSize and draw share measureText, so the width reserved
 * in layout equals the drawn pill. setPressed switches the fill colour, and subclasses supply
 * onClick.
 */
package com.renrivik.renderEngine.spans;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.text.style.UpdateAppearance;
import android.view.View;

public abstract class MentionSpan extends ReplacementSpan implements UpdateAppearance {
    /**
     * Sets the corner radius and the horizontal text inset, each as a fraction of the font height.
     */
    private static final float RADIUS_RATIO = 0.25f;
    private static final int PADDING = 8;
    private static final int MARGIN = 4;

    private static final int MENTION_BACKGROUND_COLOR = Color.argb(255, 225, 225, 225);
    private static final int MENTION_BORDER_COLOR = Color.argb(255, 208, 208, 208);
    private static final int ME_MENTION_BACKGROUND_COLOR = Color.argb(255, 55, 115, 174);
    private static final int ME_MENTION_BORDER_COLOR = Color.argb(255, 74, 132, 189);

    /**
     * Allocated once and reset on every draw.
     */
    private final RectF backgroundRect;

    protected int backgroundColor;
    protected int borderColor;
    protected int textColor;
    /**
     * Read only in draw. While true, the pill is filled with the border colour.
     */
    private boolean isPressed;

    public MentionSpan(boolean isMe) {
        if (isMe) {
            this.borderColor = ME_MENTION_BORDER_COLOR;
            this.backgroundColor = ME_MENTION_BACKGROUND_COLOR;
            this.textColor = Color.WHITE;
        } else {
            this.borderColor = MENTION_BORDER_COLOR;
            this.backgroundColor = MENTION_BACKGROUND_COLOR;
            this.textColor = Color.BLACK;
        }
        backgroundRect = new RectF();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Both values gain MARGIN. Since ascent is negative, this moves the reserved line box 4
        // pixels downward without changing its height.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            fm.descent += MARGIN;
            fm.ascent += MARGIN;
        }
        // Reports the padded width rounded to whole pixels, while draw uses the unrounded float.
        return Math.round(measureText(paint, text, start, end));
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }

    public abstract void onClick(View widget);

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final Paint.FontMetrics fm = paint.getFontMetrics();

        // The pill spans the font's ascent to descent around the baseline y, and it is as wide as
        // the padded text.
        backgroundRect.set(x, y + fm.ascent, x + measureText(paint, text, start, end), y + fm.descent);

        // With an ascent of -30 and a descent of 10 the height is 40, so the radius is 10. This
        // equals the padding from measureText, so x + r centres the text within the pill.
        final float r = backgroundRect.height() * RADIUS_RATIO;
        paint.setColor(isPressed ? borderColor : backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(backgroundRect, r, r, paint);

        // The outline is drawn over the fill with a 2-pixel stroke in the border colour, in both
        // pressed and normal states.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(borderColor);
        canvas.drawRoundRect(backgroundRect, r, r, paint);

        // The style is reset to FILL so the glyphs are drawn solid, not outlined.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + r, y, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // One padding value on each side. A 40-pixel font height gives 10 each, so 60 pixels of
        // text measure 80.
        final float padding = (fm.descent - fm.ascent) * RADIUS_RATIO;
        return paint.measureText(text, start, end) + padding * 2;
    }
}
