/*
 * Gson type adapter for a card icon that reads either a JSON object or a bare URL string, building
 * an icon from just the URL in the latter case. On write, any icon with a non-null url is written
 * as only that URL string, so its other fields are not written. Only icons without a url, or null,
 * are written as full objects.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardIcon;

import java.io.IOException;

public class CardIconAdapter extends TypeAdapter<CardIcon> {
    private static final String TAG = CardIconAdapter.class.getSimpleName();

    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardIcon value) throws IOException {
        // If it is a String format then no need for the whole object...
        if (value != null && value.url != null) {
            out.value(value.url);
        } else {
            gson.toJson(value, CardIcon.class, out);
        }
    }

    @Override
    public CardIcon read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            // Both reading the element and converting it are inside the try, so a malformed object
            // is logged and read returns null.
            try {
                JsonElement element = gson.fromJson(in, JsonElement.class);
                return gson.fromJson(element, CardIcon.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card icon json!");
            }
        } else {
            String url = in.nextString();
            return CardIcon.newBuilder().url(url).build();
        }
        return null;
    }
}
