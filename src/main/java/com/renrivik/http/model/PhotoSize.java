package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Avatar sizes: small or big.
 */
public enum PhotoSize {

    @SerializedName("small")
    SMALL,

    @SerializedName("big")
    BIG
}
