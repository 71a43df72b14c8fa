/*
 * Handles a pick from the class list by opening NewMessageActivity for the chosen class, passing
 * its id and, when found in the item list, its name as the title.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.Intent;

import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.dialog.list.ListItemClickListener;

import java.util.Iterator;
import java.util.List;

class ClassItemClickListener implements ListItemClickListener {

  final MainTabFragment fragment;
  final List items;

  ClassItemClickListener(MainTabFragment fragment, List items) {
    this.fragment = fragment;
    this.items = items;
  }

  /**
   * id selects both the title and the classId extra. If no item matches, the title extra is null.
   */
  @Override
  public void onListItemClicked(int id) {
    String title = null;

    // The raw list is read as ClassListItem, so any other element type fails with
    // ClassCastException; the first item with a matching id wins.
    Iterator<ClassListItem> iterator = items.iterator();
    ClassListItem item;
    while (iterator.hasNext()) {
      item = iterator.next();
      if (item.id == id) {
        title = item.name;
        break;
      }
    }

    Intent intent = new Intent(fragment.getActivity(), NewMessageActivity.class);
    intent.putExtra("hzb.activity.extra.type", 4);
    intent.putExtra("hzb.activity.extra.title", title);
    intent.putExtra("classId", id);
    fragment.startActivity(intent);
  }

}
