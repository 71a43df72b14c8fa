/*
 * A plain mutable pair of an int id and a display name, both public and set by the constructor.
 */
package com.ralvevan.android.hzb.ui.dialog.list;

/**
 * One row of BaseActivity.showListDialog: the id handed to the listener and the text shown.
 */
public class ClassListItem {

    public int id;
    public String name;

    public ClassListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
