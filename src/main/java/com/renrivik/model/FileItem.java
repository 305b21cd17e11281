/*
 * Holds a shared file's metadata, filled through the Builder or through setters, and turns it into
 * a label, a file-type icon and the XML fields it adds to its parent's serialisation. The Builder
 * writes straight into one FileItem it creates up front, so build returns that same object each
 * time and later builder calls still change it.
 */
package com.renrivik.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renrivik.util.DrawableUtils;

/**
 * A file shared in a chat. Its label is the file name, and its icon shows the file type.
 */
public class FileItem extends SharedChatItem {

    private String name;
    private String path;
    private String description;
    private String thumbnail;
    private String thumbUrl;
    private String bucket;
    private long size;
    private boolean authenticated;
    private boolean hasSignedThumbnail;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * The id as the files query sends it, e.g. "42".
     */
    public void setUserId(String userId) {
        // Spaces around the id are trimmed before parsing, so " 42 " gives 42; a null or
        // non-numeric id throws.
        setUserId(Integer.parseInt(userId.trim()));
    }

    /**
     * The name when one was given, otherwise the path.
     */
    @Override
    public String getLabel() {
        return name != null ? name : path;
    }

    @Override
    public Drawable getIcon(Context ctx) {
        String label = getLabel();
        // No name and no path give no icon rather than a lookup on null.
        if (label == null) {
            return null;
        }
        // The type is chosen from the label, so an item with only a path is typed by the path.
        return ContextCompat.getDrawable(ctx, DrawableUtils.getFileTypeResource(label));
    }

    @Override
    protected void appendAdditionalXmlFields(StringBuilder sb) {
        // Each field is written only when non-null, HTML-escaped, so a name such as a&b.txt is
        // sent as a&amp;b.txt.
        if (getLabel() != null) {
            sb.append("<name>").append(TextUtils.htmlEncode(getLabel())).append("</name>");
        }
        if (url != null) {
            sb.append("<url>").append(TextUtils.htmlEncode(url)).append("</url>");
        }
        if (thumbUrl != null) {
            sb.append("<thumb_url>").append(TextUtils.htmlEncode(thumbUrl)).append("</thumb_url>");
        }
    }

    /**
     * Covers the fields the builder can set; path, thumbnail, bucket and authenticated are set
     * afterwards through the item's setters.
     */
    public static final class Builder {
        /**
         * Created once per builder; build hands out this instance, not a copy.
         */
        private final FileItem item = new FileItem();

        private Builder() {
        }

        public Builder url(String url) {
            item.url = url;
            return this;
        }

        public Builder description(String description) {
            item.description = description;
            return this;
        }

        public Builder date(long date) {
            item.date = date;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            item.thumbUrl = thumbUrl;
            return this;
        }

        public Builder size(long size) {
            item.size = size;
            return this;
        }

        public Builder userId(int userId) {
            item.userId = userId;
            return this;
        }

        public Builder hasSignedThumbnail(boolean hasSignedThumbnail) {
            item.hasSignedThumbnail = hasSignedThumbnail;
            return this;
        }

        public Builder id(String id) {
            item.id = id;
            return this;
        }

        public FileItem build() {
            return item;
        }
    }
}
