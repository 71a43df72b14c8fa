/*
 * Keeps the province adapter's current value in step with the province wheel by writing newValue
 * into CityPickerView's package-visible provinceAdapter on every change.
 */
package com.ralvevan.android.hzb.ui.widget;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Moves the province wheel's highlight to the new item.
 */
class ProvinceChangedListener implements OnWheelChangedListener {

    final CityPickerView view;

    ProvinceChangedListener(CityPickerView view) {
        this.view = view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        view.provinceAdapter.setCurrentValue(newValue);
    }
}
