/*
 * Only hides the DatePickerView; its listener is not called.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.View;

/**
 * A tap on the mask around DatePickerView closes it without picking.
 */
class DatePickerMaskClickListener implements View.OnClickListener {

    final DatePickerView view;

    DatePickerMaskClickListener(DatePickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.GONE);
    }
}
