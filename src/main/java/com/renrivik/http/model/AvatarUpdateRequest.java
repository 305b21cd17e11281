/*
 * Request body that holds a single avatar string, serialized under the name avatar.
 */
package com.renrivik.http.model;

public class AvatarUpdateRequest {

    String avatar;

    public AvatarUpdateRequest (String avatar) {
        this.avatar = avatar;
    }
}
