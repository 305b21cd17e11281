package com.renrivik.renderEngine.spans;

import android.graphics.Color;
import android.text.style.QuoteSpan;

/**
 * The stripe drawn beside a quoted message.
 */
public class HCQuoteSpan extends QuoteSpan {

    private static final int STRIPE_COLOR = Color.LTGRAY;

    public HCQuoteSpan() {
        super(STRIPE_COLOR);
    }
}
