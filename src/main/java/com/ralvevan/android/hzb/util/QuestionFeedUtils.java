package com.ralvevan.android.hzb.util;

import com.ralvevan.android.hzb.entity.QuestionFeed;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for lists of question feeds.
 */
public class QuestionFeedUtils {

    /**
     * Called after feeds were inserted into a live list: keeps the list in createAt order, so the
     * newest feed stays last wherever the new ones were put.
     */
    public static void onDataChanged(List<QuestionFeed> list, int offset, int length) {
        if (length > 0) {
            Collections.sort(list, QuestionFeed.createAtComparator);
        }
    }
}
