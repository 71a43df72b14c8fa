/*
 * Setting row whose value is a String edited in an EditText, with the base hooks handing off to
 * readText, writeText and createEditText. createEditText also keeps the inflated view so that
 * setInputType can reach it after construction.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralvevan.android.hzb.R;

public class EditTextSetting extends SettingItem<String, EditText> {

    /**
     * Assigned inside the superclass constructor through createValueView. It has no initializer,
     * so this class's own field initialization does not overwrite that assignment afterwards.
     */
    private EditText editText;

    @Override
    protected String readValue(EditText valueView) {
        return readText(valueView);
    }

    @Override
    protected void writeValue(EditText valueView, String value) {
        writeText(valueView, value);
    }

    @Override
    protected EditText createValueView() {
        return createEditText();
    }

    public static EditTextSetting newInstance(Context context) {
        return new EditTextSetting(context);
    }

    public static EditTextSetting newInstance(Context context, CharSequence label, String value) {
        return new EditTextSetting(context, label, value);
    }

    EditTextSetting(Context context, CharSequence label, String value) {
        super(context, label, value);
    }

    EditTextSetting(Context context) {
        super(context);
    }

    EditTextSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputType(int type) {
        // Works only after construction, once createEditText has stored the view.
        editText.setInputType(type);
    }

    protected EditText createEditText() {
        editText = (EditText) inflater.inflate(R.layout.setting_item_edit_text, valueContainer, false);
        return editText;
    }

    protected String readText(EditText editText) {
        return editText.getText().toString();
    }

    protected void writeText(EditText editText, String value) {
        editText.setText(value);
    }

}
