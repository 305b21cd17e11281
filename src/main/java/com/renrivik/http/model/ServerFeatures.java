/*
 * Maps the nested "features" object of a server response, which carries the
 * web_client_reconnect_header flag, onto a boolean field.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class ServerFeatures {

    @SerializedName("features")
    public Features features;

    public class Features {

        @SerializedName("web_client_reconnect_header")
        public boolean webClientReconnectHeader;
    }
}
