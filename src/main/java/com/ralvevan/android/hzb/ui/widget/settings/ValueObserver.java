/*
 * Listener that SettingItem.setValue calls with the item and its new value.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

public interface ValueObserver {

    void onValueChanged(SettingItem source, Object value);

}
