/*
 * Titled block that stacks SettingItem rows inside an inner container inflated from
 * setting_group_view. The title comes from a styled attribute or from setTitle, and an empty title
 * hides the title view. SettingLayout creates groups, and callers add rows through addItem.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

public class SettingGroup extends LinearLayout {

    private TextView titleView;
    private LinearLayoutCompat container;

    SettingGroup(Context context, CharSequence title) {
        // Any title from the styled attributes is replaced by this one; a null title hides the
        // view.
        this(context);
        setTitle(title);
    }

    SettingGroup(Context context) {
        // The cast selects the AttributeSet constructor, because a bare null would be ambiguous
        // with the CharSequence one.
        this(context, (AttributeSet) null);
    }

    SettingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingGroup,
            R.attr.widgetSettingItemStyle, R.style.DefaultTheme);
        CharSequence title = ta.getText(R.styleable.SettingGroup_settingGroupTitle);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.setting_group_view, this, true);
        titleView = (TextView) view.findViewById(R.id.setting_group_title);
        container = (LinearLayoutCompat) view.findViewById(R.id.setting_group_container);

        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void addItem(SettingItem item) {
        // Rows go into the inner container, not directly into this layout.
        container.addView(item);
    }

}
