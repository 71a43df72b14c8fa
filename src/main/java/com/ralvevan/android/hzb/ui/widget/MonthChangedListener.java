/*
 * Keeps the month adapter's current value in step with the month wheel on each change by writing
 * newValue into DatePickerView's package-visible monthAdapter.
 */
package com.ralvevan.android.hzb.ui.widget;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Moves the month wheel's highlight to the new item.
 */
class MonthChangedListener implements OnWheelChangedListener {

    final DatePickerView view;

    MonthChangedListener(DatePickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the wheel's item index, which the adapter uses to mark the current item.
        view.monthAdapter.setCurrentValue(newValue);
    }
}
