/*
 * Holds an activity line for a card: an icon, decoded through the same icon adapter as Card's
 * icon, plus an HTML fragment. Instances come from Gson or the Builder; newBuilder(copy) starts a
 * builder holding the same icon reference and html.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;

public class CardActivity {
    @JsonAdapter(CardIconAdapter.class)
    public CardIcon icon;
    public String html;

    private CardActivity(Builder builder) {
        icon = builder.icon;
        html = builder.html;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(CardActivity copy) {
        Builder builder = new Builder();
        builder.icon = copy.icon;
        builder.html = copy.html;
        return builder;
    }

    public static final class Builder {
        private CardIcon icon;
        private String html;

        public Builder icon(CardIcon val) {
            icon = val;
            return this;
        }

        public Builder html(String val) {
            html = val;
            return this;
        }

        /**
         * Fields never set on the builder stay null.
         */
        public CardActivity build() {
            return new CardActivity(this);
        }
    }
}
