/*
 * Gson model of one page of a room's participants. It holds the items, the paging position and
 * self, prev and next links. The same Links type is used for the page and for each participant.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paged list of a room's participants.
 */
public class RoomParticipantResponse {

    /**
     * Link URLs; prev or next is null when the JSON omits it.
     */
    public class Links {
        public String self;
        public String prev;
        public String next;

        @Override
        public String toString() {
            return "Links{" +
                    "self='" + self + '\'' +
                    ", prev='" + prev + '\'' +
                    ", next='" + next + '\'' +
                    '}';
        }
    }

    /**
     * One participant entry; only mention_name is mapped explicitly.
     */
    public class RoomParticipant {
        public int id;

        @SerializedName("mention_name")
        public String mentionName;

        public String version;

        public String name;

        public Links links;

        @Override
        public String toString() {
            return "RoomParticipant{" +
                    "mentionName='" + mentionName + '\'' +
                    ", version='" + version + '\'' +
                    ", id=" + id +
                    ", links=" + links +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * The participants on this page.
     */
    public List<RoomParticipant> items;

    /**
     * With no SerializedName, these bind only to the exact keys startIndex and maxResults.
     */
    public int startIndex;

    public int maxResults;

    /**
     * Page-level links, of the same type as each participant's links.
     */
    public Links links;

    @Override
    public String toString() {
        return "RoomParticipantResponse{" +
                "items=" + items +
                ", startIndex=" + startIndex +
                ", maxResults=" + maxResults +
                ", links=" + links +
                '}';
    }
}
