package com.renrivik.events;

import com.renrivik.model.User;

/**
 * A user's profile was fetched; carries the user with the new profile fields.
 */
public class UserProfileUpdatedEvent extends Event {
    private final User user;

    public UserProfileUpdatedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
