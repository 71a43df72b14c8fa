/*
 * Reacts only to the end of a scroll on the province wheel. It reads the stopped index, looks up
 * that Province in CityPickerView.provinces, and replaces the city wheel's adapter with a new
 * CityAdapter over that province's cities.
 */
package com.ralvevan.android.hzb.ui.widget;

import com.ralvevan.android.hzb.entity.City;
import com.ralvevan.android.hzb.entity.Province;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * When the province wheel stops, the city wheel shows the cities of the province it stopped on,
 * starting from the first.
 */
class ProvinceScrollListener implements OnWheelScrollListener {

    final CityPickerView view;

    ProvinceScrollListener(CityPickerView view) {
        this.view = view;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // The wheel's current item index is used directly as an index into view.provinces, so the
        // two must stay in the same order.
        Province province = view.provinces.get(wheel.getCurrentItem());
        // A fresh adapter is stored back into view.cityAdapter, so other code that reads that
        // field sees the new province's cities.
        view.cityAdapter = view.new CityAdapter(view.getContext(),
                province.cities.toArray(new City[province.cities.size()]), 0);
        view.cityWheel.setViewAdapter(view.cityAdapter);
        view.cityWheel.setCurrentItem(0);
    }
}
