/*
 * A plain holder with no behaviour; it extends no activity class.
 */
package com.ralvevan.android.hzb.ui.activity;

/**
 * Holds the request code ManageKlassActivity opens CreateKlassActivity with.
 */
public class KlassListActivity {

    public static final int EVENT_CLASS_EDIT_FROM_SETTING_REQUEST_CODE = 1003;
}
