/*
 * A span that draws its text in a supplied icon typeface. The same adjustments are applied to the
 * paint for both measuring and drawing, so the reserved width matches what is drawn. It
 * synthesizes bold or italic styles the icon typeface lacks, and it can enlarge the text, spread
 * the letters, recolour them and raise the baseline.
 */
package com.renrivik.renderEngine.spans;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class AuiIconSpan extends MetricAffectingSpan {

    public static final int SIZE_SMALL = 0;
    public static final int SIZE_LARGE = 1;

    private final Typeface typeface;
    private final String iconName;
    private final int size;
    /**
     * Null until setColor is called. While null, the paint keeps its existing colour.
     */
    private Integer color;

    public AuiIconSpan(Typeface typeface, String iconName, int size) {
        this.typeface = typeface;
        this.iconName = iconName;
        this.size = size;
    }

    private static void apply(TextPaint paint, Typeface tf, int size, Integer color) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            // A paint with no typeface is treated as normal style (0).
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // The styles the current paint asks for that the icon typeface lacks. With a bold-italic
        // paint and a normal typeface, fake is BOLD|ITALIC and both are faked below.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // Negative skew slants the glyphs to the right, to stand in for italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setSubpixelText(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing exists only from Lollipop, so older devices get no extra spacing.
            paint.setLetterSpacing(0.5f);
        }

        if (size == SIZE_LARGE) {
            // Scales the current size, so text at 20 becomes 32.
            paint.setTextSize(paint.getTextSize() * 1.6f);
        }
        if (color != null ) {
            paint.setColor(color);
        }

        paint.setTypeface(tf);
        //Shift the baseline by a tenth of the ascent.
        paint.baselineShift += (int) (paint.ascent() * 0.1);
    }

    public String getIconName() {
        return iconName;
    }

    public int getSize() {
        return size;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        apply(textPaint, typeface, size, color);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint, typeface, size, color);
    }


    public Integer getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSpanTypeId() {
        return 31337;
    }
}
