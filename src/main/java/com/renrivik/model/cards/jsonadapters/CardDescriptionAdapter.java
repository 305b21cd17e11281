/*
 * Gson type adapter for a card description that accepts either a full JSON object or a bare
 * string. A bare string is read as a description whose format is "plain". On write, a plain-format
 * description collapses back to just its value string, so plain text round-trips as a string while
 * other formats, and null, go through Gson as a whole object.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardDescription;

import java.io.IOException;

public class CardDescriptionAdapter extends TypeAdapter<CardDescription> {
    private static final String TAG = CardDescriptionAdapter.class.getSimpleName();

    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardDescription value) throws IOException {
        // If it is a String format then no need for the whole object...
        if (value != null && value.format != null && value.format.equals("plain")) {
            out.value(value.value);
        } else {
            gson.toJson(value, CardDescription.class, out);
        }
    }

    @Override
    public CardDescription read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            // Reading the object into a JsonElement sits outside the try, so only the conversion
            // to CardDescription is guarded; if that conversion fails, it is logged and read
            // returns null.
            JsonElement element = gson.fromJson(in, JsonElement.class);
            try {
                return gson.fromJson(element, CardDescription.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card description json!");
            }
        } else {
            String description = in.nextString();
            return CardDescription.newBuilder().format("plain").value(description).build();
        }
        return null;
    }
}
