/*
 * Text format of a message, with a numeric value, which can be looked up from that number or from
 * a lower-case name; unmatched input falls back to TEXT.
 */
package com.renrivik.model;

/**
 * Specifies the format of the text in a message.
 */
public enum RenriVikMessageFormat {
    HTML(1),
    TEXT(0);

    private final int value;

    RenriVikMessageFormat(int format) {
        value = format;
    }

    public static RenriVikMessageFormat fromValue(int intValue) {
        for (RenriVikMessageFormat type : values()) {
            if (type.getValue() == intValue) {
                return type;
            }
        }
        return TEXT;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the number rather than the constant name, e.g. "1" for HTML.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Matching is exact and case-sensitive, so "HTML" gives TEXT; the value must not be null,
     * since switch on a null String throws.
     */
    public static RenriVikMessageFormat fromValue(final String value) {
        switch (value) {
        case "html":
            return HTML;
        case "text":
            return TEXT;
        default:
            return TEXT;
        }
    }
}
