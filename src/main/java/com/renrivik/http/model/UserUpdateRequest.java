/*
 * Extends the user creation body with a presence field, so an update carries every creation field
 * plus presence.
 */
package com.renrivik.http.model;

public class UserUpdateRequest extends UserCreateRequest {

    UserPresence presence;

    public UserUpdateRequest(String email, String name, String title, String mentionName) {
        super(email, name, title, mentionName);
    }

    @Override
    public String toString() {
        return "UserUpdateRequest{" +
                "presence=" + presence +
                '}';
    }
}
