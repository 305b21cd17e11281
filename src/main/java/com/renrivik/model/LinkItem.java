/*
 * Represents a shared link as a chat item: it writes its URL, HTML-encoded, into an XML fragment,
 * labels itself with the URL minus a leading http or https scheme, and has no icon.
 */
package com.renrivik.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class LinkItem extends SharedChatItem {

    private static final Pattern HTTP_STRIP_PATTERN = Pattern.compile("^https?://");

    private String strippedUrl;

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        // Invalidates the cached label so that the next getLabel call recomputes it from the new
        // URL.
        this.strippedUrl = null;
    }

    @Override
    protected void appendAdditionalXmlFields(StringBuilder builder) {
        if (url != null) {
            builder.append("<url>").append(TextUtils.htmlEncode(url)).append("</url>");
        }
    }

    @Override
    public String getLabel() {
        if (strippedUrl == null) {
            strippedUrl = HTTP_STRIP_PATTERN.matcher(getUrl()).replaceFirst("");
        }
        return strippedUrl;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }
}
