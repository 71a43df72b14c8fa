/*
 * Writes a draft's images into its image string as a JSON array of image objects and saves the
 * draft row at once.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.image.RemoteImage;

import java.util.List;

import org.json.JSONArray;

/**
 * Drafts are Message rows with a non-zero draftId.
 */
public class DraftDao extends DbFacade {

    /**
     * Records the images uploaded so far as the draft's images, so a retry uploads only the rest.
     */
    public static void updateImagesOfDraft(Message draft, List<RemoteImage> images) {
        // The array is rebuilt from the given list alone, so images left out of it are dropped
        // from the draft, and an empty list stores "[]".
        JSONArray array = new JSONArray();
        for (RemoteImage image : images) {
            array.put(image.toJSONObject());
        }
        draft.setImageString(array.toString());
        insertOrUpdate(draft);
    }
}
