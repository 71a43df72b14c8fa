/*
 * Builds a kid record from a JSON object in one pass. The id and class id come through optLong, so
 * a missing key gives 0, and the text fields come through optString, so a missing key gives an
 * empty string.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class Kid {

    public long kidId;
    public String kidName;
    public long classId;
    public String who;
    public String className;

    @NonNull
    public static Kid fromJSON(JSONObject object) {
        Kid c = new Kid();
        c.kidId = object.optLong("kidId");
        c.kidName = object.optString("kidName");
        c.classId = object.optLong("classId");
        c.who = object.optString("who");
        c.className = object.optString("className");
        return c;
    }
}
