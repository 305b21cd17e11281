/*
 * Immutable profile of a chat user, built through a Builder that can start empty, from an existing
 * user, or from an existing user merged with a User record. The constructor derives two fields
 * that have no builder setter: the bare JID from jid, and a case-insensitive mention pattern from
 * mentionName. The room helpers compare userId with the room's owner id.
 */
package com.renrivik.model;

import com.renrivik.util.JIDUtils;

import java.util.regex.Pattern;

public class RenriVikUser {
    public final String jid;
    public final String name;
    public final String email;
    public final String mentionName;
    public final String photoLarge;
    public final String title;
    public final boolean timeFormat24Hour;
    public final int groupId;
    public final int userId;
    public final String bareJid;
    public final Pattern nameRegex;

    private RenriVikUser(Builder builder) {
        this.jid = builder.jid;
        this.name = builder.name;
        this.email = builder.email;
        this.mentionName = builder.mentionName;
        this.photoLarge = builder.photoLarge;
        this.title = builder.title;
        this.timeFormat24Hour = builder.timeFormat24Hour;
        this.groupId = builder.groupId;
        this.userId = builder.userId;

        // Derived on every build, so builders copied from a prototype recompute it from the copied
        // jid.
        this.bareJid = JIDUtils.bare(this.jid);
        // Matches @all, @here or @ followed by the mention name, ending at a word boundary and
        // ignoring case in Unicode. With mentionName "kim", "@Kim," matches but "@kimberly" does
        // not. mentionName becomes part of the pattern text as given.
        this.nameRegex = Pattern.compile("@(all|here|" + this.mentionName + ")\\b",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields are taken from restUser, except timeFormat24Hour and groupId, which come from the
     * prototype. restUser must be non-null here. restUser.id goes into userId.
     */
    public static Builder newBuilder(RenriVikUser prototype, User restUser) {
        // A null prototype returns an empty builder, and restUser is then ignored even if it is
        // non-null.
        if (prototype == null) {
            return new Builder();
        }

        Builder builder = new Builder();
        builder.jid = restUser.jid;
        builder.name = restUser.name;
        builder.email = restUser.email;
        builder.mentionName = restUser.mentionName;
        builder.photoLarge = restUser.photoUrl;
        builder.title = restUser.title;
        builder.timeFormat24Hour = prototype.timeFormat24Hour;
        builder.groupId = prototype.groupId;
        builder.userId = restUser.id;

        return builder;
    }

    public static Builder newBuilder(RenriVikUser prototype) {
        if (prototype == null) {
            return new Builder();
        }

        // bareJid and nameRegex are not copied; build derives them again, so changing jid or
        // mentionName on this builder updates them.
        Builder builder = new Builder();
        builder.jid = prototype.jid;
        builder.name = prototype.name;
        builder.email = prototype.email;
        builder.mentionName = prototype.mentionName;
        builder.photoLarge = prototype.photoLarge;
        builder.title = prototype.title;
        builder.timeFormat24Hour = prototype.timeFormat24Hour;
        builder.groupId = prototype.groupId;
        builder.userId = prototype.userId;

        return builder;
    }

    /**
     * Anyone may invite to a public room; otherwise only the user whose userId equals room.ownerId
     * may.
     */
    public boolean canInviteToRoom(final Room room) {
        return room.isPublic() || userId == room.ownerId;
    }

    /**
     * Compares ids only, so a user built without a userId has 0, which matches a room whose
     * ownerId is 0.
     */
    public boolean isRoomOwner(final Room room) {
        return userId == room.ownerId;
    }

    @Override
    public String toString() {
        return "RenriVikUser{" +
                "bareJid='" + bareJid + '\'' +
                ", jid='" + jid + '\'' +
                ", name='" + name + '\'' +
                ", nameRegex=" + nameRegex +
                ", email='" + email + '\'' +
                ", mentionName='" + mentionName + '\'' +
                ", photoLarge='" + photoLarge + '\'' +
                ", title='" + title + '\'' +
                ", timeFormat24Hour=" + timeFormat24Hour +
                ", groupId=" + groupId +
                ", userId=" + userId +
                '}';
    }

    /**
     * Unset fields stay null, false or 0, and build does no validation.
     */
    public static final class Builder {
        private String jid;
        private String name;
        private String email;
        private String mentionName;
        private String photoLarge;
        private String title;
        private boolean timeFormat24Hour;
        private int groupId;
        private int userId;

        private Builder() {
        }

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder mentionName(String mentionName) {
            this.mentionName = mentionName;
            return this;
        }

        public Builder photoLarge(String photoLarge) {
            this.photoLarge = photoLarge;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder timeFormat24Hour(boolean timeFormat24Hour) {
            this.timeFormat24Hour = timeFormat24Hour;
            return this;
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public RenriVikUser build() {
            return new RenriVikUser(this);
        }
    }
}
