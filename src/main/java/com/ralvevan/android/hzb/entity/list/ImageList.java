/*
 * Fills the list from a JSON array and handles each element by its kind. Objects go to
 * RemoteImage.fromJSON, and any other element is turned into a string and passed to
 * RemoteImage.fromJSONString.
 */
package com.ralvevan.android.hzb.entity.list;

import android.text.TextUtils;

import com.ralvevan.android.hzb.image.RemoteImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Images parsed from the stored JSON array, whose entries are image objects (RemoteImage's
 * toJSONObject) or their JSON strings (RemoteImage.buildImageStrings).
 */
public class ImageList extends ArrayList<RemoteImage> {

    /**
     * Replaces the images with those in content; null, empty or bad JSON gives no images.
     */
    public void setContent(String content) {
        clear();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                // A non-object entry, such as a string, is converted with toString before it is
                // parsed as image text.
                RemoteImage image = item instanceof JSONObject
                        ? RemoteImage.fromJSON((JSONObject) item)
                        : RemoteImage.fromJSONString(item.toString());
                // Entries that parse to null are skipped rather than added.
                if (image != null) {
                    add(image);
                }
            }
        } catch (JSONException e) {
            // The exception is printed, not rethrown, so callers keep whatever was added before
            // it, which is nothing when the text is not a JSON array.
            e.printStackTrace();
        }
    }
}
