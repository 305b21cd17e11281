package com.renrivik.util;

import org.json.JSONObject;

public class JsonHelpers {

    /**
     * Puts value into json object with correct type. <tt>JSONObject.put()</tt> does not differentiate bw bools vs huge ints
     */
    public static void putArg(JSONObject jsonObject, String key, Object val) {
        try {
            if (val instanceof Boolean) {
                jsonObject.put(key, ((Boolean) val).booleanValue());
            } else {
                jsonObject.put(key, val);
            }
        } catch (Exception jse) {
            // Allow this to fail.
        }
    }
}
