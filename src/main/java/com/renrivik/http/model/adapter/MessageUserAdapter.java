/*
 * Gson adapter for a user that may arrive as a JSON object or as a bare name string; read turns a
 * string into a system user, and write emits system users as their name string.
 */
package com.renrivik.http.model.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.http.model.User;

import java.io.IOException;

public class MessageUserAdapter extends TypeAdapter<User> {

    /**
     * A plain Gson without this adapter registered, so the nested calls here cannot loop back into
     * it.
     */
    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, User value) throws IOException {

        if (value.isSystemUser) {
            out.value(value.name);
        } else {
            // default serialization
            gson.toJson(value, User.class, out);
        }
    }

    @Override
    public User read(JsonReader in) throws IOException {

        JsonToken token = in.peek();
        if (token == JsonToken.BEGIN_OBJECT) {

            // The whole object is read first, so a malformed one still leaves the reader past it.
            JsonElement element = gson.fromJson(in, JsonElement.class);
            try {
                // attempt to deserialize user message
                return gson.fromJson(element, User.class);
            } catch (Exception e) {
                // An object that does not fit User yields null rather than failing the whole
                // parse.
                return null;
            }
        } else if (token == JsonToken.STRING) {

            // default system user message
            String name = in.nextString();
            User user = new User();
            user.isSystemUser = true;
            user.name = name;

            return user;
        }

        // Any other token, such as null or a number, is consumed and gives null, keeping the
        // reader aligned.
        in.skipValue();
        return null;
    }
}
