package com.renrivik.http.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renrivik.util.time.ISO8601Utils;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a date string as microseconds since the epoch; write does nothing.
 */
public class ISO8601WithMicroSecondsDateAdapter extends TypeAdapter<Long> {

    private static final int MILLIS_TO_MICROS_CONVERSION = 1000;

    private static final String DOT_AND_PLUS_REGEX = "\\.|(?=[+\\-Z][^.]*$)";

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // no op
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        String input = in.nextString();
        long micros = 0;

        if(input.contains(".")){
            // Input with a fraction needs a '+', '-' or 'Z' offset, e.g. "…05.25+00:00" splits into "…05",
            // "25", "+00:00"; otherwise parts[2] does not exist.
            String[] parts = input.split(DOT_AND_PLUS_REGEX);
            input = parts[0] + parts[2]; // grab before and after fraction of a second
            String decimal = String.format("%-6s",parts[1]); // left justify and make six characters long
            // "25" becomes "250000", i.e. 250000 µs.
            micros = Long.parseLong(decimal.replace(' ','0')); // pad 0 to right if needed and back to long
        }
        Date result = ISO8601Utils.parse(input);
        return (result.getTime() * MILLIS_TO_MICROS_CONVERSION) + micros;
    }
}
