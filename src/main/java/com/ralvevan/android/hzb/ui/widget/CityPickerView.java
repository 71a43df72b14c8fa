/*
 * A province and city picker built from two linked wheels, filled from the ProvinceData singleton.
 * The constructor inflates the layout, wires the OK button and the mask, and builds both wheels
 * with the first province and its first city selected. Province scroll and change listeners are
 * attached to the province wheel, and a change listener to the city wheel. Both adapters fade each
 * row by its distance from the selected row. Callers register an OnPickerDoneListener and call
 * show to display the picker.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.City;
import com.ralvevan.android.hzb.entity.Province;
import com.ralvevan.android.hzb.util.ProvinceData;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CityPickerView extends LinearLayout {

    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;
    WheelView provinceWheel;
    WheelView cityWheel;
    /**
     * Loaded during field initialization, before the constructor body runs, so initWheelView can
     * read it; it must hold at least one province.
     */
    List<Province> provinces = ProvinceData.getInstance().getProvinces();

    public CityPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_city_picker, this, true);
        // Making the view focusable lets show() request focus for it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.findViewById(R.id.btnOK).setOnClickListener(new CityPickerOkClickListener(this));
        initWheelView();
        this.findViewById(R.id.mask).setOnClickListener(new CityPickerMaskClickListener(this));
    }

    OnPickerDoneListener doneListener;

    public void setOnPickerDoneListener(OnPickerDoneListener listener) {
        this.doneListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls initWheelView.
     */
    private OnWheelScrollListener scrollListener = new ProvinceScrollListener(this);

    public void initWheelView() {
        provinceWheel = (WheelView) findViewById(R.id.province);
        cityWheel = (WheelView) findViewById(R.id.city);

        provinceAdapter = new ProvinceAdapter(getContext(), 0);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(0);
        provinceWheel.addScrollingListener(scrollListener);
        provinceWheel.addChangingListener(new ProvinceChangedListener(this));

        // The city wheel starts on the first province's cities, matching the province wheel's
        // initial index 0.
        Province firstProvince = provinces.get(0);
        cityAdapter = new CityAdapter(getContext(), firstProvince.cities.toArray(new City[firstProvince.cities.size()]), 0);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);
        cityWheel.addChangingListener(new CityChangedListener(this));
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Shows the picker, requests focus, and logs whether the focus request succeeded.
        Log.d("test", String.valueOf(this.requestFocus()));
    }

    public interface OnPickerDoneListener {
        void onPickerDone(Province province, City city);
    }

    /**
     * Shows one province's cities and keeps its own copy of the array for row text; currentIndex
     * marks the selected row used for fading.
     */
    public class CityAdapter extends ArrayWheelAdapter<City> {

        private int itemIndex;
        private City[] cities;
        private int currentIndex; //the current 'select' item index


        public CityAdapter(Context context, City[] items, int currentIndex) {
            super(context, items);
            this.cities = items;
            this.currentIndex = currentIndex;
        }

        /**
         * Records the newly selected index for fading and then calls a().
         */
        public void setCurrentValue(int currentIndex) {
            this.currentIndex = currentIndex;
            a();
        }

        @Override
        public CharSequence getItemText(int index) {
            return cities[index].name;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            // Color follows distance from the selected row: 0 is opaque black, 1 alpha 0x33, 2
            // alpha 0x11, 3 or more fully transparent. Example: selected 5, row 7 gives distance
            // 2, the faintest visible shade.
            switch (Math.abs(itemIndex - currentIndex)) {
                case 0:
                    textView.setTextColor(0xff000000); break;
                case 1:
                    textView.setTextColor(0x33000000); break;
                case 2:
                    textView.setTextColor(0x11000000); break;
                default: textView.setTextColor(0x00000000);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // itemIndex is set before super.getItem, so configureTextView, when reached during
            // that call, knows which row it is styling.
            this.itemIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    public class ProvinceAdapter extends ArrayWheelAdapter<Province> {

        private int itemIndex;
        private int currentIndex; //the current 'select' item index

        public ProvinceAdapter(Context context, int currentIndex) {
            // Takes a snapshot array for the superclass, but getItemText reads the live provinces
            // list by index.
            super(context, CityPickerView.this.provinces.toArray(new Province[CityPickerView.this.provinces.size()]));
            this.currentIndex = currentIndex;
        }

        public void setCurrentValue(int currentIndex) {
            this.currentIndex = currentIndex;
            a();
        }

        @Override
        public CharSequence getItemText(int index) {
            return CityPickerView.this.provinces.get(index).name;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            switch (Math.abs(itemIndex - currentIndex)) {
                case 0:
                    textView.setTextColor(0xff000000); break;
                case 1:
                    textView.setTextColor(0x33000000); break;
                case 2:
                    textView.setTextColor(0x11000000); break;
                default: textView.setTextColor(0x00000000);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            this.itemIndex = index;
            return super.getItem(index, cachedView, parent);
        }
    }

}
