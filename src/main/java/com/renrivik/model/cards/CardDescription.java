/*
 * Pairs a card's description text with a format string; the Builder sets both, and
 * newBuilder(copy) seeds a builder from an existing description. Fields left unset stay null, and
 * Gson can fill the public fields directly.
 */
package com.renrivik.model.cards;

public class CardDescription {
    public String value;
    public String format;

    private CardDescription(Builder builder) {
        value = builder.value;
        format = builder.format;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(CardDescription copy) {
        Builder builder = new Builder();
        builder.value = copy.value;
        builder.format = copy.format;
        return builder;
    }

    public static final class Builder {
        private String value;
        private String format;

        public Builder value(String val) {
            value = val;
            return this;
        }

        public Builder format(String val) {
            format = val;
            return this;
        }

        public CardDescription build() {
            return new CardDescription(this);
        }
    }
}
