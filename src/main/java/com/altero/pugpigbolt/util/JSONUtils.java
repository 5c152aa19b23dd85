/*
 * Parses JSON object text leniently: empty, non-object or malformed text yields an empty
 * JSONObject instead of an exception.
 */
package com.altero.pugpigbolt.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Text that isn't a JSON object gives an empty object
     */
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
