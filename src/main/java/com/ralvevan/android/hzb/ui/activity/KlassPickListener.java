/*
 * HomeActivity builds one with the class items shown in a list dialog and a message type. On a
 * click, it looks up the clicked item's name by id and starts NewMessageActivity. The intent
 * carries the type, that name as the title, and the id.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;

import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.dialog.list.ListItemClickListener;

import java.util.List;

/**
 * Opens the composer of the given type for the class picked in the list dialog.
 */
class KlassPickListener implements ListItemClickListener {

    final HomeActivity activity;
    final List<ClassListItem> items;
    final int fromType;

    KlassPickListener(HomeActivity activity, List<ClassListItem> items, int fromType) {
        this.activity = activity;
        this.items = items;
        this.fromType = fromType;
    }

    @Override
    public void onListItemClicked(int id) {
        // If no item has the clicked id, title stays null and NewMessageActivity still starts,
        // with a null title extra.
        String title = null;
        for (ClassListItem item : items) {
            if (item.id == id) {
                title = item.name;
                break;
            }
        }

        Intent intent = new Intent(activity, NewMessageActivity.class);
        intent.putExtra("hzb.activity.extra.type", fromType);
        intent.putExtra("hzb.activity.extra.title", title);
        // The id is put as an int under the key "classId", unlike the namespaced keys above.
        intent.putExtra("classId", id);
        activity.startActivity(intent);
    }
}
