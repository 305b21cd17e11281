/*
 * Request body carrying a free-text reason for a room invite.
 */
package com.renrivik.http.model;

public class RoomInviteReason {
    String reason;

    public RoomInviteReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "RoomInviteReason{" +
                "reason='" + reason + '\'' +
                '}';
    }
}
