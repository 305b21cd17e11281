/*
 * Pairs an authentication method, of which SAML is the only constant, with whether it is disabled,
 * optional or enforced, read from lowercase JSON strings.
 */
package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

public class AuthMechanism {

    public Method method;
    public Value value;

    public enum Value {
        @SerializedName("disabled")
        DISABLED,
        @SerializedName("optional")
        OPTIONAL,
        @SerializedName("enforced")
        ENFORCED
    }

    public enum Method {
        @SerializedName("saml")
        SAML
    }
}
