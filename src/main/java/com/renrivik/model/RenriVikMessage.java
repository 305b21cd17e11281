/*
 * A chat message whose fields are set only through its Builder; the constructor fills defaults: an
 * empty metadata list, a random UUID cacheId, and a status derived from messageId.
 * newBuilder(message) copies every field, cacheId included, so a changed copy still equals the
 * original. equals matches on messageId or cacheId, while compareTo orders by whether a server id
 * exists, then by time, then by id. The body helpers classify slash commands by prefix, and link
 * detection combines metadata with a text scan.
 */
package com.renrivik.model;

import com.renrivik.extensions.FileExtension;
import com.renrivik.model.cards.Card;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Representation of a chat message received by a user.
 */
public class RenriVikMessage implements Comparable<RenriVikMessage> {
    public static final String NINJA_EDIT_PREFIX = "s/";
    /**
     * (?s) lets the dot cross line breaks, so a multi-line body like "/quote a\nb" matches as a
     * whole; a whitespace character must follow the command, so "/quotes" does not match.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("(?s)^\\/quote\\s.*");
    private static final Pattern CODE_PATTERN = Pattern.compile("(?s)^\\/code\\s.*");
    // 7 days in seconds
    static long MAX_EDIT_SECONDS = 24 * 60 * 60 * 7;

    public final String fromJid;
    public final String contextJid;
    public final String messageBody;
    public final String color;
    public final boolean doNotify;
    public final RenriVikMessageFormat messageFormat;
    public final RenriVikMessageType messageType;
    public final FileExtension fileData;
    public final String messageId;
    public final Card card;
    public final List<Map<String, String>> metadatas;
    public final String displayName;
    public final String cacheId;
    /**
     * Time in microseconds since the epoch; it is the main sort key in compareTo once the pending
     * check has passed.
     */
    public final long microsEpoch;
    public final String replacesMid;
    /**
     * Filled from the builder's latestEditId; a non-null value is what hasEdits checks.
     */
    public final String latestEditCacheId;
    public final String latestEditMid;
    public final long latestEditMicrosEpoch;
    public final RenriVikMessageStatus status;

    private RenriVikMessage(Builder builder) {
        this.fromJid = builder.fromJid;
        this.contextJid = builder.contextJid;
        this.messageBody = builder.messageBody;
        this.color = builder.color;
        this.doNotify = builder.doNotify;
        this.messageFormat = builder.messageFormat;
        this.messageType = builder.messageType;
        this.fileData = builder.fileData;
        this.messageId = builder.messageId;
        this.card = builder.card;

        if (builder.metadatas == null) {
            // Default to empty list
            this.metadatas = Collections.emptyList();
        } else {
            // A read-only view of the builder's list, so this message offers no way to change its
            // metadata.
            this.metadatas = Collections.unmodifiableList(builder.metadatas);
        }

        this.displayName = builder.displayName;

        // Each message built without a cacheId gets a fresh random UUID, so two builds of the same
        // content are unequal unless they share a messageId.
        if (builder.cacheId == null) {
            this.cacheId = UUID.randomUUID().toString();
        } else {
            this.cacheId = builder.cacheId;
        }

        this.microsEpoch = builder.microsEpoch;
        this.replacesMid = builder.replacesMid;
        this.latestEditCacheId = builder.latestEditId;
        this.latestEditMid = builder.latestEditMid;
        this.latestEditMicrosEpoch = builder.latestEditMicrosEpoch;

        // With no explicit status, a message with a server messageId is CONFIRMED and one without
        // is FAILED; e.g. building with only a body gives FAILED.
        if (builder.status == null) {
            this.status = (this.messageId == null) ? RenriVikMessageStatus.FAILED : RenriVikMessageStatus.CONFIRMED;
        } else {
            this.status = builder.status;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field of the message, including cacheId and status, so a copy modified through
     * the builder keeps its identity; editMessage is not carried over.
     */
    public static Builder newBuilder(RenriVikMessage message) {
        Builder builder = new Builder();
        builder.fromJid = message.fromJid;
        builder.contextJid = message.contextJid;
        builder.messageBody = message.messageBody;
        builder.color = message.color;
        builder.doNotify = message.doNotify;
        builder.microsEpoch = message.microsEpoch;
        builder.messageFormat = message.messageFormat;
        builder.messageType = message.messageType;
        builder.fileData = message.fileData;
        builder.messageId = message.messageId;
        builder.metadatas = Collections.unmodifiableList(message.metadatas);
        builder.displayName = message.displayName;
        builder.cacheId = message.cacheId;
        builder.replacesMid = message.replacesMid;
        builder.latestEditId = message.latestEditCacheId;
        builder.latestEditMid = message.latestEditMid;
        builder.latestEditMicrosEpoch = message.latestEditMicrosEpoch;
        builder.status = message.status;
        builder.card = message.card;
        return builder;
    }

    /**
     * Uses displayName unless it is null, empty or whitespace, and otherwise falls back to the
     * XMPP resource part of fromJid as parsed by Smack.
     */
    public String getDisplayName() {
        if (StringUtils.isNotBlank(displayName)) {
            return displayName;
        }

        return org.jivesoftware.smack.util.StringUtils.parseResource(this.fromJid);
    }

    public boolean isNinjaEdit() {
        return RenriVikNinjaEdit.isNinjaEdit(this);
    }

    /**
     * True when the body starts with a /code or /quote command followed by whitespace.
     */
    public boolean isMonospace() {
        return isCode() || isQuote();
    }

    public boolean isCode() {
        return (messageBody != null && CODE_PATTERN.matcher(messageBody).matches());
    }

    public boolean isQuote() {
        return (messageBody != null && QUOTE_PATTERN.matcher(messageBody).matches());
    }

    /**
     * The trailing space is part of the prefix, so "/me" alone or "/meal" is not an emote.
     */
    public boolean isEmote() {
        return (messageBody != null && (messageBody.startsWith("/em ") || messageBody.startsWith("/me ")));
    }

    /**
     * Pending messages (no messageId) sort after all messages that have one, and the same
     * messageId compares as 0. Otherwise the earlier microsEpoch comes first, and a tie falls back
     * to the messageId, or to the cacheId when both are pending; e.g. ids "a" and "b", both at
     * time 100, give a negative result.
     */
    @Override
    public int compareTo(RenriVikMessage other) {
        if (messageId == null && other.messageId != null) {
            // All other items will be less than pending messages
            return 1;
        } else if (messageId != null && other.messageId == null) {
            return -1;
        } else if (messageId != null && messageId.equals(other.messageId)) {
            return 0;
        } else if (microsEpoch < other.microsEpoch) {
            return -1;
        } else if (microsEpoch > other.microsEpoch) {
            return 1;
        } else if (messageId != null && other.messageId != null) {
            return messageId.compareTo(other.messageId);
        } else {
            return cacheId.compareTo(other.cacheId);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RenriVikMessage other = (RenriVikMessage) obj;
        // Two messages are equal when they share a non-null messageId, or else the same cacheId,
        // so a pending copy and its confirmed copy match as long as the cacheId was kept.
        if (messageId != null && StringUtils.equals(messageId, other.messageId)) {
            return true;
        }
        return StringUtils.equals(cacheId, other.cacheId);
    }

    @Override
    public int hashCode() {
        // Equal messages may share only an id or only a cacheId, so one constant hash is used.
        return 0;
    }

    @Override
    public String toString() {
        // Dividing by 1000 prints milliseconds, e.g. a microsEpoch of 1500000 prints 1500.
        return String.format("mid: %s, time: %d, body: %s", messageId, microsEpoch / 1000, messageBody);
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getContextJid() {
        return this.contextJid;
    }

    public String getColor() {
        return this.color;
    }

    public long getMillisEpoch() {
        return EpochTimeUtility.getMillisEpoch(microsEpoch);
    }

    public String getTimeString() {
        return EpochTimeUtility.getSecondsEpochWithMicros(microsEpoch);
    }

    /**
     * @return <code>true</code> if this message is an edit.
     */
    public boolean isEdit() {
        return replacesMid != null;
    }

    /**
     * @return <code>true</code> if this message has edits.
     */
    public boolean hasEdits() {
        return latestEditCacheId != null;
    }

    /**
     * @return <code>true</code> if this message has had all it's contents removed as the
     * result of an edit.
     */
    public boolean isTombstone() {
        return hasEdits() && messageBody.length() == 0;
    }

    public CharSequence toClipboardString() {
        return messageBody;
    }

    /**
     * True if the first metadata entry is typed "link", or if a CHAT body contains a link
     * according to ChatTextUtils.containsLinks; other message types rely on metadata only.
     */
    public boolean containsLink() {
        return hasLinkMetadata()
                || (messageType == RenriVikMessageType.CHAT && ChatTextUtils.containsLinks(messageBody));
    }

    private boolean hasLinkMetadata() {
        // Only the first entry is checked; an empty list gives false before get(0) is reached.
        return metadatas.size() > 0 && "link".equals(metadatas.get(0).get("type"));
    }

    /**
     * Builder for a RenriVikMessage.
     */
    public static final class Builder {
        private String fromJid;
        private String contextJid;
        private String messageBody;
        private String color;
        private boolean doNotify;
        /**
         * With the TEXT format and CHAT type as defaults, a builder left unset yields a plain chat
         * message.
         */
        private RenriVikMessageFormat messageFormat = RenriVikMessageFormat.TEXT;
        private RenriVikMessageType messageType = RenriVikMessageType.CHAT;
        private FileExtension fileData;
        private String messageId;
        private Card card;
        private List<Map<String, String>> metadatas;
        private String displayName;
        private String cacheId;
        private long microsEpoch;
        private String replacesMid;
        private String latestEditId;
        private String latestEditMid;
        private long latestEditMicrosEpoch;
        private RenriVikMessageStatus status;

        @SuppressWarnings("squid:UnusedPrivateField")
        protected RenriVikMessage editMessage;

        private Builder() { }

        public Builder fromJid(String val) {
            fromJid = val;
            return this;
        }

        public Builder contextJid(String val) {
            contextJid = val;
            return this;
        }

        /**
         * Stored as given, without parsing; isCode, isQuote and isEmote read it unchanged.
         */
        public Builder rawBody(String val) {
            this.messageBody = val;
            return this;
        }

        public Builder color(String val) {
            color = val;
            return this;
        }

        public Builder doNotify(boolean val) {
            doNotify = val;
            return this;
        }

        public Builder microsEpoch(long val) {
            microsEpoch = val;
            return this;
        }

        public Builder messageFormat(RenriVikMessageFormat val) {
            messageFormat = val;
            return this;
        }

        public Builder messageType(RenriVikMessageType val) {
            messageType = val;
            return this;
        }

        public Builder fileData(FileExtension val) {
            fileData = val;
            return this;
        }

        public Builder card(Card val) {
            card = val;
            return this;
        }

        public Builder messageId(String val) {
            messageId = val;
            return this;
        }

        public Builder metadatas(List<Map<String, String>> val) {
            metadatas = val;
            return this;
        }

        public Builder displayName(String val) {
            displayName = val;
            return this;
        }

        /**
         * Leave this unset to get a random UUID at build time, or set it to keep identity with an
         * earlier copy of the message.
         */
        public Builder cacheId(String val) {
            cacheId = val;
            return this;
        }

        public Builder replacesMid(String val) {
            replacesMid = val;
            return this;
        }

        public Builder editMessage(RenriVikMessage val) {
            editMessage = val;
            return this;
        }

        /**
         * Becomes latestEditCacheId on the message, the field that hasEdits checks.
         */
        public Builder latestEditId(String val) {
            latestEditId = val;
            return this;
        }

        public Builder latestEditMid(String val) {
            latestEditMid = val;
            return this;
        }

        public Builder latestEditMicrosEpoch(long val) {
            latestEditMicrosEpoch = val;
            return this;
        }

        public Builder status(RenriVikMessageStatus val) {
            status = val;
            return this;
        }

        public RenriVikMessage build() {
            return new RenriVikMessage(this);
        }

        /**
         * Lets code that holds only a builder read the sender before build().
         */
        public String getFromJid() {
            return fromJid;
        }
    }
}
