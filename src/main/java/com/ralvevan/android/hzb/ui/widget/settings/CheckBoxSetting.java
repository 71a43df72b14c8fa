/*
 * Setting row whose value is a Boolean held by a CheckBox. The base class's read, write and create
 * hooks each hand off to readChecked, writeChecked or createCheckBox, so a subclass can override
 * any one step. The check box is inflated when the base constructor calls createValueView.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ralvevan.android.hzb.R;

public class CheckBoxSetting extends SettingItem<Boolean, CheckBox> {

    @Override
    protected Boolean readValue(CheckBox valueView) {
        return readChecked(valueView);
    }

    @Override
    protected void writeValue(CheckBox valueView, Boolean value) {
        writeChecked(valueView, value);
    }

    @Override
    protected CheckBox createValueView() {
        return createCheckBox();
    }

    public static CheckBoxSetting newInstance(Context context) {
        return new CheckBoxSetting(context);
    }

    public static CheckBoxSetting newInstance(Context context, CharSequence label, boolean value) {
        return new CheckBoxSetting(context, label, value);
    }

    CheckBoxSetting(Context context, CharSequence label, boolean value) {
        super(context, label, value);
    }

    CheckBoxSetting(Context context) {
        super(context);
    }

    CheckBoxSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected Boolean readChecked(CheckBox checkBox) {
        return checkBox.isChecked();
    }

    protected void writeChecked(CheckBox checkBox, Boolean value) {
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        checkBox.setChecked(value);
    }

    protected CheckBox createCheckBox() {
        // Inflated against valueContainer without attaching it; the base constructor attaches it
        // with its own layout params.
        return (CheckBox) inflater.inflate(R.layout.setting_item_check_box, valueContainer, false);
    }

}
