package com.renrivik.renderEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the declarations of an inline HTML style attribute.
 */
public class StyleParser {

    private StyleParser() {
    }

    /**
     * "color: #ff0000; Text-Decoration: underline" gives {color=#ff0000, text-decoration=underline}.
     * Property names are lower-cased and both sides trimmed; a declaration without ":" or without
     * a name is skipped. Null or empty input gives an empty map.
     */
    public static Map<String, String> parse(String style) {
        Map<String, String> styles = new HashMap<String, String>();
        if (style == null) {
            return styles;
        }
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            if (name.isEmpty()) {
                continue;
            }
            styles.put(name, declaration.substring(colon + 1).trim());
        }
        return styles;
    }
}
