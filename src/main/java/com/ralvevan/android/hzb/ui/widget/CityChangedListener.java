/*
 * Passes the new wheel index to the picker's cityAdapter as its current value; the old value is
 * ignored.
 */
package com.ralvevan.android.hzb.ui.widget;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Moves the city wheel's highlight to the new item.
 */
class CityChangedListener implements OnWheelChangedListener {

    final CityPickerView view;

    CityChangedListener(CityPickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        view.cityAdapter.setCurrentValue(newValue);
    }
}
