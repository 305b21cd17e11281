/*
 * Models a rich preview card for a link, image, media or application, as a mutable object whose
 * public fields Gson can fill directly from JSON. Four fields go through the custom JSON adapters
 * named on their annotations; the rest map by field name. Code that builds cards by hand uses the
 * Builder, and newBuilder(copy) starts from an existing card so a changed copy can be made.
 */
package com.renrivik.model.cards;

import com.google.gson.annotations.JsonAdapter;
import com.renrivik.model.cards.jsonadapters.CardAuthorAdapter;
import com.renrivik.model.cards.jsonadapters.CardDescriptionAdapter;
import com.renrivik.model.cards.jsonadapters.CardIconAdapter;
import com.renrivik.model.cards.jsonadapters.CardStyleAdapter;

import java.util.List;

public class Card {
    @JsonAdapter(CardStyleAdapter.class)
    public CardStyle style;
    public String url;
    public String id;
    @JsonAdapter(CardDescriptionAdapter.class)
    public CardDescription description;
    @JsonAdapter(CardIconAdapter.class)
    public CardIcon icon;
    public String title;
    @JsonAdapter(CardAuthorAdapter.class)
    public List<String> author;
    public String cacheId;
    public CardThumbnail thumbnail;
    public List<CardAttribute> attributes;
    public CardActivity activity;

    /**
     * Private, so hand-built cards come only from Builder.build(); every builder field is assigned
     * by reference.
     */
    private Card(Builder builder) {
        style = builder.style;
        url = builder.url;
        id = builder.id;
        description = builder.description;
        icon = builder.icon;
        title = builder.title;
        author = builder.author;
        cacheId = builder.cacheId;
        thumbnail = builder.thumbnail;
        attributes = builder.attributes;
        activity = builder.activity;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies references, not contents: the new builder shares the same author and attributes lists
     * and nested objects as copy, so mutating one of those lists changes both cards.
     */
    public static Builder newBuilder(Card copy) {
        Builder builder = new Builder();
        builder.style = copy.style;
        builder.url = copy.url;
        builder.id = copy.id;
        builder.description = copy.description;
        builder.icon = copy.icon;
        builder.title = copy.title;
        builder.thumbnail = copy.thumbnail;
        builder.author = copy.author;
        builder.cacheId = copy.cacheId;
        builder.attributes = copy.attributes;
        builder.activity = copy.activity;
        return builder;
    }

    /**
     * Each setter returns the builder for chaining; unset fields stay null, and build() can be
     * called more than once, each time yielding a new Card with the current values.
     */
    public static final class Builder {
        private CardStyle style;
        private String url;
        private String id;
        private CardDescription description;
        private CardIcon icon;
        private List<String> author;
        private String cacheId;
        private String title;
        private CardThumbnail thumbnail;
        private List<CardAttribute> attributes;
        private CardActivity activity;
        private String site;

        public Builder style(CardStyle val) {
            style = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder description(CardDescription val) {
            description = val;
            return this;
        }

        public Builder icon(CardIcon val) {
            icon = val;
            return this;
        }

        public Builder author(List<String> val) {
            author = val;
            return this;
        }

        public Builder cacheId(String val) {
            cacheId = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder thumbnail(CardThumbnail val) {
            thumbnail = val;
            return this;
        }

        public Builder attributes(List<CardAttribute> val) {
            attributes = val;
            return this;
        }

        public Builder activity(CardActivity val) {
            activity = val;
            return this;
        }

        /**
         * Does no validation, so a card with no id or url is accepted.
         */
        public Card build() {
            return new Card(this);
        }
    }
}
