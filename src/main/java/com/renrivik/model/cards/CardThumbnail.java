package com.renrivik.model.cards;

import com.google.gson.annotations.SerializedName;

/**
 * Thumbnail image of a card, keyed like CardIcon: "url" is the small image and "url@2x" the large
 * one. Either may be null.
 */
public class CardThumbnail {
    @SerializedName("url")
    public String small;
    @SerializedName("url@2x")
    public String large;
}
