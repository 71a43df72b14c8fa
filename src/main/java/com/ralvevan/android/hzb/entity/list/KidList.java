/*
 * Fills the list by parsing the text as a JSON array and converting each object element with
 * Kid.fromJSON, after clearing the old kids.
 */
package com.ralvevan.android.hzb.entity.list;

import android.text.TextUtils;

import com.ralvevan.android.hzb.entity.Kid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's kids, parsed from the stored JSON array of kid objects.
 */
public class KidList extends ArrayList<Kid> {

    /**
     * Replaces the kids with those in content; null, empty or bad JSON gives no kids.
     */
    public void setContent(String content) {
        clear();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for elements that are not objects, so numbers, strings
                // or nulls in the array are skipped without notice.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    add(Kid.fromJSON(object));
                }
            }
        } catch (JSONException e) {
            // The error is only printed; when the text is not a JSON array the list stays empty
            // because clear already ran.
            e.printStackTrace();
        }
    }
}
