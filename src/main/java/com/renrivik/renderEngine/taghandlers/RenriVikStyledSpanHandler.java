package com.renrivik.renderEngine.taghandlers;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.ExtensibleTagHandler;
import com.renrivik.renderEngine.StyleParser;
import com.renrivik.renderEngine.spans.RenriVikStyledSpan;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Parses color and text-decoration styles from span html tags.
 */
public class RenriVikStyledSpanHandler implements ExtensibleTagHandler.TagHandlerExtension {
    private static final String TAG = "RenriVikStyledSpanHandler";

    private static final String COLOR_KEY = "color";
    private static final String TEXT_DECORATION_KEY = "text-decoration";
    private static final String FONT_WEIGHT_KEY = "font-weight";

    private static final String UNDERLINE = "underline";
    private static final String LINE_THROUGH = "line-through";

    private String lastStyle;

    public RenriVikStyledSpanHandler() {}

    @Override
    public boolean handleTag(boolean opening, String tag, Attributes attrs, Editable output,
                             XMLReader xmlReader) {
        String tagValue = null;

        // Opening spans need attributes and a non-empty style to be claimed. Closing spans are
        // always reported as handled, even when no RenriVikStyledSpan is open, since handleSpan
        // returns nothing.
        if(!("span").equals(tag) || (opening && attrs == null)) {
            return false; // Only handling spans
        }

        // Check to ensure there's a style we can handle
        if(opening && attrs != null) {
            tagValue = attrs.getValue("", "style");

            if (StringUtils.isEmpty(tagValue)) {
                return false;
            }
        }

        handleSpan(opening, output, tagValue);

        return true;
    }

    private void handleSpan(boolean opening, Editable output, String tagValue) {
        int where = output.length();

        if (opening) {
            RenriVikStyledSpan renriVikStyledSpan = new RenriVikStyledSpan();

            Map<String, String> styleHash = StyleParser.parse(tagValue);

            if(styleHash.containsKey(COLOR_KEY)) {
                String colorValue = styleHash.get(COLOR_KEY);
                try {
                    renriVikStyledSpan.setColor(Color.parseColor(colorValue));
                } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                    // An unparseable color is only logged. The span is still added, without a
                    // color.
                    Sawyer.v("StyledSpanHandler", "Failed to parse color: %s", colorValue);
                }
            }

            if(styleHash.containsKey(TEXT_DECORATION_KEY)) {
                String weightValue = styleHash.get(TEXT_DECORATION_KEY);
                // Exact match only, so "underline line-through" sets neither flag.
                if(UNDERLINE.equals(weightValue)) {
                    renriVikStyledSpan.setUnderline(true);
                }

                if(LINE_THROUGH.equals(weightValue)) {
                    renriVikStyledSpan.setStrike(true);
                }
            }

            // font-weight is looked up but not applied
            styleHash.containsKey(FONT_WEIGHT_KEY);

            // Zero-length marker at the current end. Its start is read back on the closing tag.
            output.setSpan(renriVikStyledSpan, where, where, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            //first we find our span -- we only want the last one
            Object obj = ExtensibleTagHandler.getLastSpan(output, RenriVikStyledSpan.class);
            if (obj == null) return;

            // now we re-apply the span over its content
            int where2 = output.getSpanStart(obj);
            // The start is read before removal, since a detached span reports -1. The same span
            // object is then reattached, exclusive on both ends, so later text stays outside it.
            output.removeSpan(obj);
            output.setSpan(obj, where2, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
