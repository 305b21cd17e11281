package com.renrivik.http.model.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renrivik.http.model.MessageMetaData;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads one entry of a message's "message_links". The entry names its kind in "type" and keeps
 * the details in an object under that same name, e.g.
 * {"type": "link", "url": "...", "link": {"title": "...", "headerText": "..."}}. The details'
 * plain values become the metadata's values, keyed as they come.
 */
public class MessageMetadataAdapter implements JsonDeserializer<MessageMetaData> {

    private static final String TYPE_KEY = "type";
    private static final String URL_KEY = "url";

    @Override
    public MessageMetaData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        MessageMetaData metaData = new MessageMetaData();
        metaData.messageType = getString(object, TYPE_KEY);
        metaData.url = getString(object, URL_KEY);

        if (metaData.messageType != null && object.has(metaData.messageType)
                && object.get(metaData.messageType).isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject(metaData.messageType).entrySet()) {
                // Nested objects and arrays have no single value to keep.
                if (entry.getValue().isJsonPrimitive()) {
                    metaData.values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return metaData;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
