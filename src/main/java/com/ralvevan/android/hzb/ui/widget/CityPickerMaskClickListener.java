/*
 * Only hides the CityPickerView; the done listener is not called.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.View;

/**
 * A tap on the mask around CityPickerView closes it without picking.
 */
class CityPickerMaskClickListener implements View.OnClickListener {

    final CityPickerView view;

    CityPickerMaskClickListener(CityPickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.GONE);
    }
}
