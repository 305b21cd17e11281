package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;
import com.renrivik.http.model.ApiError;

/**
 *  When an IDP is used, this class contains the result of the transaction.
 */
public class IDPTransactionResult {
    @SerializedName("code")
    public String code;

    @SerializedName("group_id")
    public int groupId;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("error")
    public ApiError error;

    /**
     *  @return true if the contents of the transaction are valid and authorization can be attempted with them.
     */
    public boolean isValid() {
        // Zero ids count as missing because Gson leaves absent int fields at 0. Any error also
        // makes the result invalid.
        return code != null && groupId != 0 && userId != 0 && error == null;
    }
}
