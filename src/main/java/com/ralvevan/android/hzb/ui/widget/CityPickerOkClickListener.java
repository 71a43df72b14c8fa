/*
 * Reads the current items of the province and city wheels as indexes into view.provinces and into
 * the chosen province's cities.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.View;

import com.ralvevan.android.hzb.entity.City;
import com.ralvevan.android.hzb.entity.Province;

/**
 * OK of CityPickerView: closes the picker and hands the picked province and city to its listener.
 */
class CityPickerOkClickListener implements View.OnClickListener {

    final CityPickerView view;

    CityPickerOkClickListener(CityPickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Hidden even when no listener is set.
        view.setVisibility(View.GONE);
        if (view.doneListener != null) {
            Province province = view.provinces.get(view.provinceWheel.getCurrentItem());
            // The city wheel's index is taken within the selected province's list, so the city
            // wheel must be showing that province's cities.
            City city = province.cities.get(view.cityWheel.getCurrentItem());
            view.doneListener.onPickerDone(province, city);
        }
    }
}
