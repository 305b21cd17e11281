/*
 * Gson type adapter that lets a card's author be either a JSON array or a single string, reading
 * both into a list of strings and writing the list back as a JSON array through a shared plain
 * Gson instance.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardAuthorAdapter extends TypeAdapter<List<String>> {
    private static final String TAG = CardAuthorAdapter.class.getSimpleName();

    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, List<String> value) throws IOException {
        // Just write what we have, don't need to worry about setting defaults or anything
        gson.toJson(value, List.class, out);
    }

    @Override
    public List<String> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
            try {
                // An array is handed to Gson as a raw List; if that throws, the error is logged
                // and read falls through to return null.
                return gson.fromJson(in, List.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card author json!");
            }
        } else {
            // Any non-array token is read as one string and wrapped, so "Ann" becomes a
            // one-element list.
            List<String> result = new ArrayList<String>();
            result.add(in.nextString());
            return result;
        }
        return null;
    }
}
