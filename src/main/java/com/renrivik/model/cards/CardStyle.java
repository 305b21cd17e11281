/*
 * Lists the four card styles, each with a fixed int value and a lowercase string name, and
 * converts between enum, int and string. Every unknown int or string falls back to LINK.
 */
package com.renrivik.model.cards;

public enum CardStyle {
    APPLICATION(0),
    IMAGE(1),
    LINK(2),
    MEDIA(3);

    private final int value;

    CardStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CardStyle fromValue(int value) {
        for (CardStyle style : CardStyle.values()) {
            if (style.getValue() == value) {
                return style;
            }
        }
        return LINK;
    }

    /**
     * Switches on the int value, so the name follows the value: APPLICATION with value 0 returns
     * "application".
     */
    public static String toValue(CardStyle style) {
        switch (style.getValue()) {
            case 0:
                return "application";
            case 1:
                return "image";
            case 2:
                return "link";
            case 3:
                return "media";
            default:
                return "link";
        }
    }

    /**
     * Matching is case-sensitive: "Image" is unknown and returns LINK.
     */
    public static CardStyle fromValue(String value) {
        switch (value) {
            case "application":
                return APPLICATION;
            case "image":
                return IMAGE;
            case "link":
                return LINK;
            case "media":
                return MEDIA;
            default:
                return LINK;
        }
    }
}
