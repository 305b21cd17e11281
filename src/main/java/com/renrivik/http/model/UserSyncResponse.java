/*
 * User sync result listing changed users and whether the list is complete; the constructor sets
 * the inherited type to USER.
 */
package com.renrivik.http.model;

import java.util.List;

public class UserSyncResponse extends SyncItem {

    public List<ChangedUser> changedUsers;
    public boolean isFullList;

    public UserSyncResponse() {
        this.type = Type.USER;
    }

    @Override
    public String toString() {
        return "UserSyncResponse{" +
                "changedUsers=" + changedUsers +
                ", isFullList=" + isFullList +
                '}';
    }
}
