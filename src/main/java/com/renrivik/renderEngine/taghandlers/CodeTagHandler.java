/*
 * Renders each code element as monospace text. The opening tag places a zero-length MonospaceSpan
 * marker at the end of the output. The closing tag finds the last marker and replaces it with a
 * span running from the marker's start to the current end.
 */
package com.renrivik.renderEngine.taghandlers;

import android.text.Editable;
import android.text.Spannable;

import com.renrivik.renderEngine.ExtensibleTagHandler;
import com.renrivik.renderEngine.spans.MonospaceSpan;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Handles `code` tags by wrapping their content in MonospaceSpans.
 */
public class CodeTagHandler implements ExtensibleTagHandler.TagHandlerExtension {
    @Override
    public boolean handleTag(boolean opening, String tag, Attributes attrs, Editable output,
                             XMLReader xmlReader) {

        if ("code".equalsIgnoreCase(tag)) {
            return handleCodeTag(opening, attrs, output);
        }

        return false;
    }

    private boolean handleCodeTag(boolean opening, Attributes attrs, Editable output) {
        int where = output.length();

        if (opening) {
            MonospaceSpan spn = new MonospaceSpan();
            output.setSpan(spn, where, where, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            Object obj = ExtensibleTagHandler.getLastSpan(output, MonospaceSpan.class);
            // A closing code tag with no marker in the output is reported as unhandled.
            if (obj == null) {
                return false;
            }

            int spanStart = output.getSpanStart(obj);
            output.removeSpan(obj);
            // The start is read before removeSpan because a detached span has no position.
            // EXCLUSIVE_EXCLUSIVE keeps text appended later out of the monospace range.
            output.setSpan(new MonospaceSpan(), spanStart, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return true;
    }

}
