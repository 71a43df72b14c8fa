/*
 * Passes the new wheel index to the picker's dayAdapter as its current value; the other wheels are
 * not touched.
 */
package com.ralvevan.android.hzb.ui.widget;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Moves the day wheel's highlight to the new item.
 */
class DayChangedListener implements OnWheelChangedListener {

    final DatePickerView view;

    DayChangedListener(DatePickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        view.dayAdapter.setCurrentValue(newValue);
    }
}
