/*
 * Describes one labelled attribute shown on a card, where value holds the details Gson reads from
 * the nested JSON object. The Builder and newBuilder(copy) set label and value; the copy shares
 * the same Value object instead of duplicating it.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;

public class CardAttribute {
    public String label;
    public Value value;

    private CardAttribute(Builder builder) {
        label = builder.label;
        value = builder.value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(CardAttribute copy) {
        Builder builder = new Builder();
        builder.label = copy.label;
        builder.value = copy.value;
        return builder;
    }

    public static final class Builder {
        private String label;
        private Value value;

        public Builder label(String val) {
            label = val;
            return this;
        }

        public Builder value(Value val) {
            value = val;
            return this;
        }

        public CardAttribute build() {
            return new CardAttribute(this);
        }
    }

    /**
     * Nested value type, filled by Gson from the JSON value object.
     */
    public static class Value {
        public String url;
        public String style;
        /**
         * Uses the same icon adapter as Card's icon; the other three fields map by their JSON
         * names.
         */
        @JsonAdapter(CardIconAdapter.class)
        public CardIcon icon;
        public String label;
    }
}
