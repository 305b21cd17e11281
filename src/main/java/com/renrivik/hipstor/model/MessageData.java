/*
 * Holds one chat message as an immutable value and converts it to and from Android ContentValues
 * keyed by the column names of the messages table. Objects are made only through the nested
 * Builder. newBuilder() starts empty, newBuilder(MessageData) copies an existing message so a few
 * fields can be changed, and newBuilder(ContentValues) reads a stored row. CURSOR_MAP turns the
 * cursor's current row into ContentValues and hands it to that reader. QUERY_MAP runs a SqlBrite
 * query and applies CURSOR_MAP to each row, so both database paths share one column-to-field
 * mapping.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class MessageData extends BaseData {

    /**
     * The table name and the COL_ strings below are the keys that newBuilder(ContentValues) reads
     * and toValues writes, so changing a string changes the key on both sides at once.
     */
    public static final String TABLE_NAME = "messages";

    /**
     * The column string is id while the field it fills is cacheId; mid is a separate column and
     * field.
     */
    public static final String COL_CACHE_ID = "id";
    public static final String COL_MID = "mid";
    public static final String COL_CONTEXT_JID = "context_jid";
    public static final String COL_FROM_JID = "from_jid";
    public static final String COL_FROM_NAME = "from_name";
    public static final String COL_BODY = "body";
    public static final String COL_COLOR = "color";
    public static final String COL_DO_NOTIFY = "do_notify";
    public static final String COL_MICROS_EPOCH = "micros_epoch";
    public static final String COL_TYPE = "type";
    public static final String COL_FORMAT_TYPE = "format_type";
    public static final String COL_CARD = "card";
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_FILE_HAS_SIGNED_THUMBNAIL = "file_has_signed_thumbnail";
    public static final String COL_FILE_SIZE = "file_size";

    public static final String COL_METADATA_JSON = "metadata_json";
    public static final String COL_FILE_NAME = "file_name";
    public static final String COL_FILE_DESCRIPTION = "file_description";
    public static final String COL_FILE_ID = "file_id";
    public static final String COL_FILE_URL = "file_url";
    public static final String COL_THUMB_URL = "file_thumb_url";

    public static final String COL_REPLACES_MID = "replaces_mid";
    public static final String COL_LAST_EDIT_ID = "last_edit_id";
    public static final String COL_LAST_EDIT_MID = "last_edit_mid";
    public static final String COL_LAST_EDIT_MICROS_EPOCH = "last_edit_micros_epoch";
    public static final String COL_STATUS = "status";

    /**
     * Initial capacity for the ContentValues built in toValues; 26 equals the number of fields
     * this class holds.
     */
    public static final int MESSAGE_DATA_VALUE_COUNT = 26;

    /**
     * Values meant for the status column and Builder.status; the int is stored as given, so
     * nothing here rejects a number outside 0 to 3.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_CONFIRMED = 1;
    public static final int STATUS_UNMATCHED_EDIT = 2;
    public static final int STATUS_UNCONFIRMED = 3;

    /**
     * Starts from Java defaults: null strings, zero numbers and false flags. Status is therefore
     * 0, which equals STATUS_FAILED, until status() is called.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Writes each of md's 26 fields straight into the builder's private fields, bypassing the
     * setters. A caller can then change a few values and build a new message while md stays as it
     * was. A field added to the class must also be copied here, or copies will drop it.
     */
    public static Builder newBuilder(MessageData md) {
        Builder b = new Builder();
        b.mid = md.mid;
        b.cacheId = md.cacheId;
        b.body = md.body;
        b.contextJid = md.contextJid;
        b.fromJid = md.fromJid;
        b.fromName = md.fromName;
        b.microsEpoch = md.microsEpoch;
        b.doNotify = md.doNotify;
        b.color = md.color;
        b.type = md.type;
        b.card = md.card;
        b.metadataJson = md.metadataJson;
        b.groupId = md.groupId;
        b.fileName = md.fileName;
        b.formatType = md.formatType;
        b.fileDescription = md.fileDescription;
        b.fileId = md.fileId;
        b.fileThumbUrl = md.fileThumbUrl;
        b.fileHasSignedThumbnail = md.fileHasSignedThumbnail;
        b.fileSize = md.fileSize;
        b.fileUrl = md.fileUrl;
        b.replacesMid = md.replacesMid;
        b.lastEditId = md.lastEditId;
        b.lastEditMid = md.lastEditMid;
        b.lastEditMicrosEpoch = md.lastEditMicrosEpoch;
        b.status = md.status;
        return b;
    }

    /**
     * @param values ContentValues with DB column names
     */
    public static Builder newBuilder(ContentValues values) {
        // Each ContentValues getter returns a boxed value or null. The primitive setters for
        // doNotify, microsEpoch, type, formatType, groupId, fileSize and status unbox that value,
        // so a missing or null key throws NullPointerException there; the == 1 test for
        // file_has_signed_thumbnail unboxes too. That flag is true only when the column reads as
        // integer 1, so 0 or 2 both give false. lastEditMicrosEpoch takes a Long and skips null.
        return new Builder()
                .cacheId(values.getAsString(COL_CACHE_ID))
                .mid(values.getAsString(COL_MID))
                .contextJid(values.getAsString(COL_CONTEXT_JID))
                .fromJid(values.getAsString(COL_FROM_JID))
                .fromName(values.getAsString(COL_FROM_NAME))
                .card(values.getAsString(COL_CARD))
                .body(values.getAsString(COL_BODY))
                .color(values.getAsString(COL_COLOR))
                .doNotify(values.getAsBoolean(COL_DO_NOTIFY))
                .microsEpoch(values.getAsLong(COL_MICROS_EPOCH))
                .type(values.getAsInteger(COL_TYPE))
                .formatType(values.getAsInteger(COL_FORMAT_TYPE))
                .groupId(values.getAsInteger(COL_GROUP_ID))
                .metadataJson(values.getAsString(COL_METADATA_JSON))
                .fileName(values.getAsString(COL_FILE_NAME))
                .fileDescription(values.getAsString(COL_FILE_DESCRIPTION))
                .fileId(values.getAsString(COL_FILE_ID))
                .fileThumbUrl(values.getAsString(COL_THUMB_URL))
                .fileHasSignedThumbnail(values.getAsInteger(COL_FILE_HAS_SIGNED_THUMBNAIL) == 1)
                .fileSize(values.getAsInteger(COL_FILE_SIZE))
                .fileUrl(values.getAsString(COL_FILE_URL))
                .replacesMid(values.getAsString(COL_REPLACES_MID))
                .lastEditId(values.getAsString(COL_LAST_EDIT_ID))
                .lastEditMid(values.getAsString(COL_LAST_EDIT_MID))
                .lastEditMicrosEpoch(values.getAsLong(COL_LAST_EDIT_MICROS_EPOCH))
                .status(values.getAsInteger(COL_STATUS));
    }

    @Override
    public ContentValues toValues() {
        // Each field is stored under its COL_ key. put keeps null strings as null entries, stores
        // the booleans as Boolean objects, and boxes the ints and longs.
        ContentValues cv = new ContentValues(MESSAGE_DATA_VALUE_COUNT);
        cv.put(COL_CACHE_ID, cacheId);
        cv.put(COL_MID, mid);
        cv.put(COL_CONTEXT_JID, contextJid);
        cv.put(COL_FROM_JID, fromJid);
        cv.put(COL_FROM_NAME, fromName);
        cv.put(COL_BODY, body);
        cv.put(COL_COLOR, color);
        cv.put(COL_DO_NOTIFY, doNotify);
        cv.put(COL_CARD, card);
        cv.put(COL_MICROS_EPOCH, microsEpoch);
        cv.put(COL_TYPE, type);
        cv.put(COL_FORMAT_TYPE, formatType);
        cv.put(COL_GROUP_ID, groupId);
        cv.put(COL_METADATA_JSON, metadataJson);
        cv.put(COL_FILE_NAME, fileName);
        cv.put(COL_FILE_DESCRIPTION, fileDescription);
        cv.put(COL_FILE_ID, fileId);
        cv.put(COL_THUMB_URL, fileThumbUrl);
        cv.put(COL_FILE_HAS_SIGNED_THUMBNAIL, fileHasSignedThumbnail);
        cv.put(COL_FILE_SIZE, fileSize);
        cv.put(COL_FILE_URL, fileUrl);
        cv.put(COL_REPLACES_MID, replacesMid);
        cv.put(COL_LAST_EDIT_ID, lastEditId);
        cv.put(COL_STATUS, status);

        return cv;
    }

    /**
     * Reads the row the cursor is already on without moving it. cursorRowToContentValues copies
     * each column under its column name, so the query's column names must equal the COL_ strings
     * for newBuilder(ContentValues) to find them.
     */
    public static final Func1<Cursor, MessageData> CURSOR_MAP = new Func1<Cursor, MessageData>() {
        @Override
        public MessageData call(Cursor cursor) {
            ContentValues values = new ContentValues(cursor.getColumnCount());
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return newBuilder(values).build();
        }
    };

    /**
     * Runs the query once and maps every returned row into a list presized to the cursor's row
     * count.
     */
    public static final Func1<SqlBrite.Query, List<MessageData>> QUERY_MAP = new Func1<SqlBrite.Query, List<MessageData>>() {
        @Override public List<MessageData> call(SqlBrite.Query query) {
            try {
                Cursor cursor = query.run();
                List<MessageData> messages = new ArrayList<>(cursor.getCount());
                try {
                    // The counter i starts at 1 and serves only to label the error message. Each
                    // moveToNext advances one row, starting from before the first, and an empty
                    // result leaves the list empty.
                    for (int i = 1; cursor.moveToNext(); i++) {
                        MessageData message = CURSOR_MAP.call(cursor);
                        // With CURSOR_MAP as shown, build always returns an object, so this branch
                        // does not fire; if it did, the exception would reach the catch below like
                        // any other.
                        if (message == null) {
                            throw new NullPointerException("Mapper returned null for row " + i);
                        }
                        messages.add(message);
                    }
                } finally {
                    // Closing in finally releases the cursor even when mapping a row throws
                    // partway through.
                    cursor.close();
                }
                return messages;
            } catch (Throwable e) {
                // Errors that RxJava classifies as fatal are rethrown. Any other throwable, from
                // running the query or from mapping a row, makes the result an empty list, and
                // rows already mapped are discarded.
                Exceptions.throwIfFatal(e);
                return Collections.emptyList();
            }
        }
    };

    /**
     * Public final fields, set once by the private constructor, so a message cannot change after
     * build.
     */
    public final String mid;
    public final String cacheId;
    public final String body;
    public final String contextJid;
    public final String fromJid;
    public final String fromName;
    public final long microsEpoch;
    public final boolean doNotify;
    public final String card;
    public final String color;
    public final int type;
    public final String metadataJson;
    public final int groupId;
    public final int formatType;
    public final String fileName;
    public final String fileDescription;
    public final String fileId;
    public final String fileThumbUrl;
    public final boolean fileHasSignedThumbnail;
    public final int fileSize;
    public final String fileUrl;
    public final String replacesMid;
    public final String lastEditId;
    public final String lastEditMid;
    public final long lastEditMicrosEpoch;
    public final int status;

    /**
     * Called only from Builder.build. It copies the builder's current values, so later setter
     * calls on the same builder leave messages already built unchanged.
     */
    private MessageData(Builder b) {
        this.mid = b.mid;
        this.cacheId = b.cacheId;
        this.body = b.body;
        this.contextJid = b.contextJid;
        this.fromJid = b.fromJid;
        this.fromName = b.fromName;
        this.microsEpoch = b.microsEpoch;
        this.doNotify = b.doNotify;
        this.color = b.color;
        this.type = b.type;
        this.card = b.card;
        this.metadataJson = b.metadataJson;
        this.groupId = b.groupId;
        this.fileName = b.fileName;
        this.formatType = b.formatType;
        this.fileDescription = b.fileDescription;
        this.fileId = b.fileId;
        this.fileThumbUrl = b.fileThumbUrl;
        this.fileHasSignedThumbnail = b.fileHasSignedThumbnail;
        this.fileSize = b.fileSize;
        this.fileUrl = b.fileUrl;
        this.replacesMid = b.replacesMid;
        this.lastEditId = b.lastEditId;
        this.lastEditMid = b.lastEditMid;
        this.lastEditMicrosEpoch = b.lastEditMicrosEpoch;
        this.status = b.status;
    }


    /**
     * Debug text listing the fields, including body and sender name, so anything that logs it logs
     * message content.
     */
    @Override
    public String toString() {
        return "MessageData{" +
                "contextJid='" + contextJid + '\'' +
                ", fromJid='" + fromJid + '\'' +
                ", fromName='" + fromName + '\'' +
                ", body='" + body + '\'' +
                ", color='" + color + '\'' +
                ", doNotify=" + doNotify +
                ", microsEpoch=" + microsEpoch +
                ", type=" + type +
                ", formatType=" + formatType +
                ", groupId=" + groupId +
                ", card=" + card +
                ", mid='" + mid + '\'' +
                ", cacheId='" + cacheId + '\'' +
                ", metadataJson='" + metadataJson + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileDescription='" + fileDescription + '\'' +
                ", fileId='" + fileId + '\'' +
                ", fileThumbUrl='" + fileThumbUrl + '\'' +
                ", fileHasSignedThumbnail='" + fileHasSignedThumbnail + '\'' +
                ", fileSize=" + fileSize +
                ", fileUrl='" + fileUrl + '\'' +
                ", replacesMid='" + replacesMid + '\'' +
                ", lastEditId='" + lastEditId + '\'' +
                ", lastEditMid='" + lastEditMid + '\'' +
                ", lastEditMicrosEpoch'" + lastEditMicrosEpoch + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * A mutable holder whose setters each store one value and return this so calls chain. build
     * can be called repeatedly, and each call gives an independent message.
     */
    public static final class Builder {
        private String mid;
        private String cacheId;
        private String body;
        private String contextJid;
        private String fromJid;
        private String fromName;
        private String card;
        private long microsEpoch;
        private boolean doNotify;
        private String color;
        private int type;
        private String metadataJson;
        private int groupId;
        private int formatType;
        private String fileName;
        private String fileDescription;
        private String fileId;
        private String fileThumbUrl;
        private boolean fileHasSignedThumbnail;
        private int fileSize;
        private String fileUrl;
        private String replacesMid;
        private String lastEditId;
        private String lastEditMid;
        private long lastEditMicrosEpoch;
        private int status;

        /**
         * Private so builders come only from the three newBuilder factories.
         */
        private Builder() {}

        public Builder fileDescription(String fileDescription) {
            this.fileDescription = fileDescription;
            return this;
        }

        public Builder fileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder fileThumbUrl(String fileThumbUrl) {
            this.fileThumbUrl = fileThumbUrl;
            return this;
        }

        public Builder fileHasSignedThumbnail(boolean fileHasSignedThumbnail) {
            this.fileHasSignedThumbnail = fileHasSignedThumbnail;
            return this;
        }

        public Builder fileSize(int fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder fileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder cacheId(String cacheId) {
            this.cacheId = cacheId;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder card(String card) {
            this.card = card;
            return this;
        }

        public Builder contextJid(String contextJid) {
            this.contextJid = contextJid;
            return this;
        }

        public Builder fromJid(String fromJid) {
            this.fromJid = fromJid;
            return this;
        }

        public Builder fromName(String fromName) {
            this.fromName = fromName;
            return this;
        }

        public Builder microsEpoch(long microsEpoch) {
            this.microsEpoch = microsEpoch;
            return this;
        }

        public Builder doNotify(boolean doNotify) {
            this.doNotify = doNotify;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder metadataJson(String metadata_json) {
            this.metadataJson = metadata_json;
            return this;
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder fileName(String file_name) {
            this.fileName = file_name;
            return this;
        }

        public Builder formatType(int formatType) {
            this.formatType = formatType;
            return this;
        }

        public Builder replacesMid(String replacesMid) {
            this.replacesMid = replacesMid;
            return this;
        }

        public Builder lastEditId(String lastEditId) {
            this.lastEditId = lastEditId;
            return this;
        }

        public Builder lastEditMid(String lastEditMid) {
            this.lastEditMid = lastEditMid;
            return this;
        }

        /**
         * Takes a boxed Long so the ContentValues reader can pass a missing column straight
         * through. A null leaves the current value in place: a fresh builder given null keeps 0,
         * and a builder copied from a message whose value is 500 keeps 500.
         */
        public Builder lastEditMicrosEpoch(Long lastEditMicrosEpoch) {
            if (lastEditMicrosEpoch != null) this.lastEditMicrosEpoch = lastEditMicrosEpoch;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        /**
         * Each call creates a new MessageData from the builder's values at that moment.
         */
        public MessageData build() {
            return new MessageData(this);
        }
    }
}
