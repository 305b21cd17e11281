package com.renrivik.renderEngine.spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Text colour, underline and strike-through from an HTML span's style. What was not set leaves
 * the text as it is.
 */
public class RenriVikStyledSpan extends CharacterStyle {

    private Integer color;
    private boolean underline;
    private boolean strike;

    public void setColor(int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        if (color != null) {
            textPaint.setColor(color);
        }
        if (underline) {
            textPaint.setUnderlineText(true);
        }
        if (strike) {
            textPaint.setStrikeThruText(true);
        }
    }
}
