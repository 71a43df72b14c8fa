/*
 * Parses ids by stripping brackets, quotes and whitespace and then splitting on commas, so both
 * stored formats give the same list.
 */
package com.ralvevan.android.hzb.entity.list;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Ids parsed from the stored string: the JSON array text of the server ("[1,2]") or plain
 * comma-joined ids ("1,2").
 */
public class IdList extends ArrayList<Long> {

    public IdList() {
    }

    public IdList(String content) {
        setContent(content);
    }

    /**
     * Replaces the ids with those in content; null or empty gives no ids.
     */
    public void setContent(String content) {
        clear();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // For [1, "2"] stripping leaves 1,2, which gives 1 and 2; empty pieces such as those from
        // ",," are skipped, but a non-numeric piece throws NumberFormatException.
        for (String id : content.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.length() > 0) {
                add(Long.parseLong(id));
            }
        }
    }

    public boolean contains(long id) {
        // Autoboxes to Long so the lookup matches the stored Long values.
        return super.contains(id);
    }

    /**
     * Removes the id by value, not by index.
     */
    public boolean remove(long id) {
        // Boxing is needed because remove(int) would treat the value as an index.
        return super.remove(Long.valueOf(id));
    }
}
