/*
 * Setting row that displays its String value in a TextView. readValue, writeValue and
 * createValueView hand off to readText, writeText and createTextView, so a subclass can replace
 * any single step.
 */
package com.ralvevan.android.hzb.ui.widget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

public class TextSetting extends SettingItem<String, TextView> {

    @Override
    protected String readValue(TextView valueView) {
        return readText(valueView);
    }

    @Override
    protected void writeValue(TextView valueView, String value) {
        writeText(valueView, value);
    }

    @Override
    protected TextView createValueView() {
        return createTextView();
    }

    public static TextSetting newInstance(Context context) {
        return new TextSetting(context);
    }

    public static TextSetting newInstance(Context context, CharSequence label, String value) {
        return new TextSetting(context, label, value);
    }

    TextSetting(Context context, CharSequence label, String value) {
        super(context, label, value);
    }

    TextSetting(Context context) {
        super(context);
    }

    TextSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected TextView createTextView() {
        // Uses a new LayoutInflater from getContext rather than the base field and does not attach
        // the view; the base constructor adds it to valueContainer.
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.setting_item_text_view, valueContainer,
            false);
    }

    protected String readText(TextView view) {
        // Returns the text as displayed, so a null written earlier reads back as an empty string.
        return view.getText().toString();
    }

    protected void writeText(TextView view, String value) {
        view.setText(value);
    }

}
