/*
 * An emoticon built through Builder, carrying its group, image path, shortcut, size and a compiled
 * Pattern for finding it in text. The constructor compiles either a pattern the caller gave or a
 * default built from the shortcut, so regex is fixed at build time. equals and hashCode rest on
 * the shortcut alone, compareTo sorts shortcuts ignoring case, and isEqual adds a null-tolerant
 * equality check.
 */
package com.renrivik.model;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Contains information about a single emoticon in an emoticon group.
 */
public class Emoticon implements Comparable<Emoticon> {

    // Delimiters surrounding a delimited emoticon shortcut
    public static final String OPENING_DELIMITER = "(";
    public static final String CLOSING_DELIMITER = ")";

    /**
     * Which emoticons a listing asks for. Sent as a query value in lower case, e.g. "group".
     */
    public enum EmoticonType {
        ALL, GROUP, GLOBAL;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final int groupId;
    public final String path;
    public final String shortcut;
    public final int width;
    public final int height;
    /**
     * Only affects the toString form, e.g. "(cake)" when true and "cake" when false; the default
     * regex requires the parentheses either way.
     */
    public final boolean isDelimited;

    // Used to match this emoticon on a body of text
    public final Pattern regex;

    private Emoticon(Builder builder) {
        this.groupId = builder.groupId;
        this.path = builder.path;
        this.shortcut = builder.shortcut;
        this.width = builder.width;
        this.height = builder.height;
        this.isDelimited = builder.isDelimited;

        // A given pattern is compiled as it is, with no case flags, and an invalid one throws
        // PatternSyntaxException from build(). Without one, a null shortcut becomes the text
        // "null" through String.valueOf, so the default pattern then looks for "(null)".
        if (builder.pattern != null) {
            this.regex = Pattern.compile(builder.pattern);
        } else {
            // The default matches the shortcut inside parentheses, in any case, when not directly
            // after a word character. The shortcut is matched as literal text. Example:
            // "cake" matches "(CAKE)" in "a (CAKE)" but not in "x(cake)".
            this.regex = Pattern.compile("(?<!\\w)\\(" + Pattern.quote(String.valueOf(this.shortcut)) + "\\)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
    }

    /**
     * Built from the shortcut only, in step with equals; a null shortcut hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((shortcut == null) ? 0 : shortcut.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check keeps subclass instances from equaling an Emoticon with the same
        // shortcut.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Emoticon other = (Emoticon) obj;
        if (shortcut == null) {
            if (other.shortcut != null) {
                return false;
            }
        } else if (!shortcut.equals(other.shortcut)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format((isDelimited ? "(%s)" : "%s"), shortcut);
    }

    /**
     * Orders by shortcut ignoring case, e.g. "apple" before "Banana"; both shortcuts must be
     * non-null.
     */
    @Override
    public int compareTo(Emoticon emoticon) {
        return shortcut.compareToIgnoreCase(emoticon.shortcut);
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise equals on the shortcut decides.
     */
    public static boolean isEqual(Emoticon emoticon1, Emoticon emoticon2) {
        if (emoticon1 == null) {
            return (emoticon2 == null);
        }

        return (emoticon2 != null && emoticon1.equals(emoticon2));
    }

    public boolean isDelimited() {
        return this.isDelimited;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder class for Emoticon.
     */
    public static class Builder {
        private int groupId;
        private String path;
        private String shortcut;
        private int width;
        private int height;
        /**
         * Delimited by default, so builders that never call isDelimited, such as the one in
         * EmoticonDataMapper.fromData, produce delimited emoticons.
         */
        private boolean isDelimited = true;
        /**
         * Null makes the constructor build the default pattern from the shortcut.
         */
        private String pattern;

        private Builder() { }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder shortcut(String shortcut) {
            this.shortcut = shortcut;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets both dimensions at once, the same as calling width and then height.
         */
        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder isDelimited(boolean isDelimited) {
            this.isDelimited = isDelimited;
            return this;
        }

        public Builder pattern(String pattern) {
            this.pattern = pattern;
            return this;
        }

        public Emoticon build() {
            return new Emoticon(this);
        }
    }
}
