/*
 * Gson type adapter that reads and writes a card style as a single JSON string, leaving the
 * mapping between string and style to CardStyle.fromValue and CardStyle.toValue.
 */
package com.renrivik.model.cards.jsonadapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardStyle;

import java.io.IOException;

public class CardStyleAdapter extends TypeAdapter<CardStyle> {

    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardStyle value) throws IOException {
        out.value(CardStyle.toValue(value));
    }

    @Override
    public CardStyle read(JsonReader in) throws IOException {
        String style = in.nextString();
        return CardStyle.fromValue(style);
    }
}
