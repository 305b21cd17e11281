/*
 * Link-preview data for a message: a type, a url and a free-form string map. It can flatten into
 * one map with snake_case keys. The content accessors return fixed empty defaults.
 */
package com.renrivik.http.model;

import java.util.HashMap;
import java.util.Map;

public class MessageMetaData {

    public String messageType;

    public String url;

    public Map<String, String> values = new HashMap<>();


    /**
     * Works on a copy, so values is left unchanged; each snake_case key is always added, and gets
     * null when its camelCase source is absent, e.g. {"screenName":"bob"} yields screen_name=bob
     * and null for thumb, full_url and the others.
     */
    public Map<String, String> toMetaDataArgsMap() {
        Map<String, String> metaDataMap = new HashMap<String, String>(this.values);
        // copy camelCase values to the snake_case keys
        metaDataMap.put("screen_name", metaDataMap.get("screenName"));
        metaDataMap.put("profile_image_url", metaDataMap.get("profileImageUrl"));
        metaDataMap.put("thumb", metaDataMap.get("thumbnailUrl"));
        metaDataMap.put("full_url", metaDataMap.get("fullUrl"));
        metaDataMap.put("header_text", metaDataMap.get("headerText"));
        metaDataMap.put("link_text", metaDataMap.get("linkText"));
        metaDataMap.put("favicon_url", metaDataMap.get("faviconUrl"));

        // Written last, so url and type replace any entries of the same names copied from values.
        metaDataMap.put("url", url);
        metaDataMap.put("type", messageType);
        return metaDataMap;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MessageMetaData{");
        sb.append("messageType='").append(messageType).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", values=").append(values);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Base defaults: not an image, and null content, image and thumbnail.
     */
    public boolean isImage() {
        return false;
    }

    public CharSequence getContent() {
        return null;
    }

    public String getImage() {
        return null;
    }

    public String getThumbnail() {
        return null;
    }
}
