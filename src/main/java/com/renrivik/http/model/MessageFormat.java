/*
 * Message format values serialized as lowercase html or text.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public enum MessageFormat {
    @SerializedName("html") HTML,
    @SerializedName("text") TEXT
}
