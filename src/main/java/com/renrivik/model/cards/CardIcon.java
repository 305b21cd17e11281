/*
 * Describes a card icon: an image URL, a second URL read from the JSON key "url@2x", and a width
 * and height. Gson fills the public fields, while the Builder and newBuilder(copy) let code build
 * or copy icons.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.SerializedName;

public class CardIcon {
    public String url;
    /**
     * The key contains "@", which is not legal in a Java name, so the annotation maps it onto
     * url2x.
     */
    @SerializedName("url@2x")
    public String url2x;
    /**
     * Ints default to 0, so an icon whose JSON or builder omits a size reports 0 for it.
     */
    public int width;
    public int height;

    private CardIcon(Builder builder) {
        url = builder.url;
        url2x = builder.url2x;
        width = builder.width;
        height = builder.height;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(CardIcon copy) {
        Builder builder = new Builder();
        builder.url = copy.url;
        builder.url2x = copy.url2x;
        builder.height = copy.height;
        builder.width = copy.width;
        return builder;
    }

    public static final class Builder {
        private String url;
        private String url2x;
        private int width;
        private int height;

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder url2x(String val) {
            url2x = val;
            return this;
        }

        public Builder width(int val) {
            width = val;
            return this;
        }

        public Builder height(int val) {
            height = val;
            return this;
        }

        public CardIcon build() {
            return new CardIcon(this);
        }
    }
}
