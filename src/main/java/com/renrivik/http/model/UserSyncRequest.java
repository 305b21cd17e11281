/*
 * Sync request body carrying the caller's known users as a string-to-string map and a flag asking
 * for the full list.
 */
package com.renrivik.http.model;

import java.util.Map;

public class UserSyncRequest {

    public Map<String, String> knownUsers;
    public boolean requireFullList;

    public UserSyncRequest(boolean requireFullList, Map<String, String> knownUsers) {
        this.knownUsers = knownUsers;
        this.requireFullList = requireFullList;
    }

    @Override
    public String toString() {
        return "UserSyncRequest{" +
                "knownUsers=" + knownUsers +
                ", requireFullList=" + requireFullList +
                '}';
    }
}
