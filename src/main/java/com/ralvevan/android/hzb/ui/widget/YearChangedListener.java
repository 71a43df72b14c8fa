package com.ralvevan.android.hzb.ui.widget;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Moves the year wheel's highlight to the new item.
 */
class YearChangedListener implements OnWheelChangedListener {

    final DatePickerView view;

    YearChangedListener(DatePickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        view.yearAdapter.setCurrentValue(newValue);
    }
}
