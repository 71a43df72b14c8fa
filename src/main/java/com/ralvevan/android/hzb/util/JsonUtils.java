package com.ralvevan.android.hzb.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Parses a JSON object; null, empty or malformed text gives an empty object, never null.
     */
    public static JSONObject stringToObject(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // falls through to the empty object
            }
        }
        return new JSONObject();
    }
}
