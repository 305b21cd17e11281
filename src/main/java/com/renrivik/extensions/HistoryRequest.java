/*
 * Builds a GET IQ asking for message history with the JID set on the builder, written as a query
 * element in the history namespace. The Builder collects the limit, an optional cutoff time and
 * the target. The private constructor copies them and fixes the IQ type.
 */
package com.renrivik.extensions;

import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.ISO8601Utils;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;

/**
 * Request the message history between the current
 * client and the given <code>jid</code>.
 */
public class HistoryRequest extends IQ {
    private int maxStanzas = 0;
    private long beforeTime = 0;

    private HistoryRequest(Builder builder) {
        this.maxStanzas = builder.maxStanzas;
        this.beforeTime = builder.beforeTime;
        setTo(builder.toJid);
        setType(IQ.Type.GET);
    }

    public long getBeforeTime() {
        return beforeTime;
    }

    public int getMaxStanzas() {
        return maxStanzas;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"http://renrivik.com/protocol/history\" maxstanzas=\"" + maxStanzas + "\"");
        // beforeTime is milliseconds since the epoch; 0 or a negative value omits the before
        // attribute, while maxstanzas is always written, as 0 if never set.
        if (this.beforeTime > 0) {
            buf.append(" before=\"" + ISO8601Utils.format(new Date(this.beforeTime)) + "\"");
        }
        // The type attribute follows the target: groupchat when JIDUtils.isRoomJid treats it as a
        // room JID, chat otherwise.
        if(JIDUtils.isRoomJid(getTo())) {
            buf.append(" type=\"groupchat\"");
        } else {
            buf.append(" type=\"chat\"");
        }
        buf.append(" />");
        return buf.toString();
    }

    public static final class Builder {
        private int maxStanzas;
        private long beforeTime;
        private String toJid;

        private Builder() {
        }

        public Builder maxStanzas(int maxStanzas) {
            this.maxStanzas = maxStanzas;
            return this;
        }

        public Builder before(long beforeTime) {
            this.beforeTime = beforeTime;
            return this;
        }

        public Builder to(String toJid) {
            this.toJid = toJid;
            return this;
        }

        public HistoryRequest build() {
            return new HistoryRequest(this);
        }
    }
}
