/*
 * A Gson model of the read-state response: a list of entries, each holding an id sent as
 * "xmppJid", a message id, a timestamp, an optional unread-count object and a links object.
 * Deserialization fills the nested classes through their fields. The public constructors exist for
 * building instances by hand. After construction nothing changes any of these objects, because no
 * setters are declared.
 */
package com.renrivik.http.model.readstate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadStateItems {

    /**
     * Gson leaves this null when the payload has no "items" member. getItems hands back this same
     * list, not a copy.
     */
    private List<ReadStateItem> items;

    public ReadStateItems(final List<ReadStateItem> items) {
        this.items = items;
    }

    public List<ReadStateItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ReadStateItems{" +
                "items=" + items +
                '}';
    }

    public static class ReadStateItem {

        /**
         * The wire key is "xmppJid", so renaming the Java field is harmless, but removing the
         * annotation would break the mapping.
         */
        @SerializedName("xmppJid")
        private String jid;
        private String mid;
        private String timestamp;
        /**
         * Filled only when the response includes the nested object; ReadStateService asks for it
         * with expand=items.unreadCount. Otherwise it stays null.
         */
        private UnreadCount unreadCount;
        private ReadStateLinks links;

        /**
         * Gives Gson a constructor to call, so any field missing from the JSON keeps its Java
         * default (null).
         */
        public ReadStateItem() {
        }

        public ReadStateItem(final String jid,
                             final String mid,
                             final String timestamp,
                             final UnreadCount unreadCount,
                             final ReadStateLinks links) {
            this.jid = jid;
            this.mid = mid;
            this.timestamp = timestamp;
            this.unreadCount = unreadCount;
            this.links = links;
        }

        public String getJid() {
            return jid;
        }

        public String getMid() {
            return mid;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public UnreadCount getUnreadCount() {
            return unreadCount;
        }

        public ReadStateLinks getLinks() {
            return links;
        }

        @Override
        public String toString() {
            return "ReadStateItem{" +
                    "jid='" + jid + '\'' +
                    ", mid='" + mid + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", unreadCount=" + unreadCount +
                    ", links=" + links +
                    '}';
        }

        /**
         * There is no constructor or setter, so only deserialization fills self and unreadCount.
         * Both are plain strings taken from the response.
         */
        public static class ReadStateLinks {

            private String self;
            private String unreadCount;

            public String getUnreadCount() {
                return unreadCount;
            }

            public String getSelf() {
                return self;
            }

            @Override
            public String toString() {
                return "ReadStateLinks{" +
                        "self='" + self + '\'' +
                        ", unreadCount='" + unreadCount + '\'' +
                        '}';
            }
        }

        /**
         * All three values are set once, in the constructor or by Gson, and are only read
         * afterwards.
         */
        public static class UnreadCount {

            private int count;
            private boolean includesMention;
            private int maxCount;

            public UnreadCount(final int count, final boolean includesMention, final int maxCount) {
                this.count = count;
                this.includesMention = includesMention;
                this.maxCount = maxCount;
            }

            public int getMaxCount() {
                return maxCount;
            }

            /**
             * The getter uses the field name itself rather than an is-prefix, so callers write
             * unreadCount.includesMention().
             */
            public boolean includesMention() {
                return includesMention;
            }

            public int getCount() {
                return count;
            }

            @Override
            public String toString() {
                return "UnreadCount{" +
                        "count=" + count +
                        ", includesMention=" + includesMention +
                        ", maxCount=" + maxCount +
                        '}';
            }
        }
    }
}
