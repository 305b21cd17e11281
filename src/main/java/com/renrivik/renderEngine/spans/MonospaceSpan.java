package com.renrivik.renderEngine.spans;

import android.text.style.TypefaceSpan;

/**
 * Applies the monospace typeface to the spanned text.
 */
public class MonospaceSpan extends TypefaceSpan {
    /**
     * "monospace" is the platform font family name that TypefaceSpan resolves.
     */
    public MonospaceSpan() {
        super("monospace");
    }
}
