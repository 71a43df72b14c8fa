/*
 * Vertical container that builds SettingGroup sections on demand. Each addGroup call appends a
 * full-width group with a top margin of setting_group_spacing and returns it, so the caller can
 * then add rows to it.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvevan.android.hzb.R;

public class SettingLayout extends LinearLayout {

    public SettingLayout(Context context) {
        this(context, null);
    }

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SettingGroup addGroup(CharSequence title) {
        SettingGroup group = new SettingGroup(getContext(), title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);

        int spacing = getResources().getDimensionPixelSize(R.dimen.setting_group_spacing);
        params.setMargins(0, spacing, 0, 0);

        addView(group, params);
        return group;
    }

    public SettingGroup addGroup() {
        // A null title leaves the group's title view hidden.
        return addGroup(null);
    }

}
