/*
 * Base class for items shared in a chat, such as links or files, with an id, URL, posting user and
 * timestamp. It can write the common fields as an XML item, open or copy the URL, and sort items
 * by date. Subclasses provide a label, an icon and any extra XML fields.
 */
package com.renrivik.model;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.renrivik.RenriVikApplication;
import com.renrivik.util.UriUtils;
import com.renrivik.util.VersionUtils;
import com.renrivik.util.time.ISO8601Utils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class SharedChatItem implements Comparable<SharedChatItem> {
    private User user;
    protected String id;
    protected String url;
    protected int userId;
    /**
     * Milliseconds since the epoch; 0 means undated, as toXML and compareTo treat it.
     */
    protected long date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
            return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDate(String dateAsString) {
        // Parses an ISO 8601 string into milliseconds.
        setDate(ISO8601Utils.parse(dateAsString).getTime());
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract String getLabel();

    public abstract Drawable getIcon(Context ctx);

    /**
     * Each common field is written only when set: a non-null id, a positive userId and a non-zero
     * date. Subclass fields follow just before the closing tag, e.g. id "a1" with no user or date
     * gives "<item><id>a1</id>…</item>".
     */
    public String toXML() {
        StringBuilder sb = new StringBuilder("<item>");

        if (id != null) {
            sb.append("<id>");
            sb.append(StringUtils.defaultString(getId()));
            sb.append("</id>");
        }

        if (userId > 0) {
            sb.append("<user_id>");
            sb.append(getUserId());
            sb.append("</user_id>");
        }

        if (date != 0) {
            sb.append("<date>");
            sb.append(ISO8601Utils.format(new Date(getDate())));
            sb.append("</date>");
        }

        appendAdditionalXmlFields(sb);
        sb.append("</item>");

        return sb.toString();
    }

    protected abstract void appendAdditionalXmlFields(StringBuilder sb);

    @SuppressLint("NewApi")
    public Intent createOpenIntent() {
        Uri uri = Uri.parse(getUrl());
        Intent intent;

        if (VersionUtils.isBuildVersionUnderJellyBean()) {
            intent = new Intent(Intent.ACTION_VIEW, UriUtils.normalizeScheme(uri));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri.normalizeScheme());
        }

        return intent;
    }

    @SuppressLint("NewApi")
    public void copyUrl(RenriVikApplication app) {
        // Puts the URL on the system clipboard as plain text labeled "URL".
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", getUrl());
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public int compareTo(SharedChatItem otherItem) {
        // An item with date 0 sorts as smaller than any dated item and equal to another undated item.
        // Otherwise items sort by ascending date.
        if (date == 0) {
            return otherItem.getDate() == 0 ? 0 : -1;
        }
        long diff = date - otherItem.getDate();
        // Gives the sign of the date difference, e.g. 5000 against 3000 gives 1 and 3000 against
        // 5000 gives -1.
        return diff == 0 ? 0 : diff > 0 ? 1 : -1;
    }
}
