/*
 * Builds an IQ child that asks the server to produce an error: a stream_error element in the
 * testing namespace, carrying the given condition attribute and optional text.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

/**
 * Request to have a specific server-side error generated (for testing purposes)
 */
public class ErrorRequest extends IQ {
    private final String condition;
    private final String text;

    public ErrorRequest(String condition) {
        this(condition, null);
    }

    public ErrorRequest(String condition, String text) {
        this.condition = condition;
        this.text = text;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"http://renrivik.com/protocol/testing\"><stream_error condition=\"");
        buf.append(condition);
        buf.append("\">");
        // With the one-argument constructor text is null, so stream_error is written with no
        // content.
        if (text != null) {
            buf.append(text);
        }
        buf.append("</stream_error></query>");

        return buf.toString();
    }

}
