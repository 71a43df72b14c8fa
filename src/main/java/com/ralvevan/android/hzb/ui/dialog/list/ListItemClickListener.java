/*
 * A single-method callback, so it can be passed as an anonymous class.
 */
package com.ralvevan.android.hzb.ui.dialog.list;

/**
 * Gets the id of the row tapped in BaseActivity.showListDialog.
 */
public interface ListItemClickListener {

    void onListItemClicked(int id);
}
