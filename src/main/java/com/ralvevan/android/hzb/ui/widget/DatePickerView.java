/*
 * A year, month and day picker made of three wheels over static value lists built once per
 * process. Each initWheelView call, starting with 1990-01-01 from the constructor, rebuilds all
 * three adapters at the given date. Change listeners are added only on the first call, so repeated
 * calls don't stack them. setCurrentDate maps a Calendar onto the wheels, and the OK button and
 * mask have their own click listeners. DateNumberAdapter adds a unit suffix to each number and
 * fades rows by their distance from the selected one.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DatePickerView extends LinearLayout {
    /**
     * Year used when initWheelView receives 0, which the constructor always passes on its first
     * call.
     */
    private static final int DEFAULT_YEAR = 1990;

    static final List<Integer> years;
    static final List<Integer> months;
    static final List<Integer> days;

    static {
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // The current year is floored at 2015 before the year range is built.
        y = y >= 2015 ? y : 2015;

        years = new ArrayList<Integer>();
        months = new ArrayList<Integer>();
        days = new ArrayList<Integer>();

        // Covers the current year minus 80 through minus 11: with current year Y, the list runs
        // from Y-80 to Y-11, 70 entries.
        for (int i = y - 80; i < y - 10; i++) {
            years.add(i);
        }

        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }

        // Always 31 days, whatever the month.
        for (int i = 1; i <= 31; i++) {
            days.add(i);
        }
    }

    DateNumberAdapter yearAdapter;
    DateNumberAdapter monthAdapter;
    DateNumberAdapter dayAdapter;

    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_date_picker, this, true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.findViewById(R.id.btnOK).setOnClickListener(new DatePickerOkClickListener(this));

        initWheelView(0, 0, 0);
        this.findViewById(R.id.mask).setOnClickListener(new DatePickerMaskClickListener(this));
    }

    public void setCurrentDate(Calendar date) {
        // Calendar.MONTH counts from 0, so +1 converts it to the 1–12 values in the months list.
        this.initWheelView(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    OnDatePickedListener listener;

    public void setOnPickerDoneListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void initWheelView(int year, int month, int day) {
        // A zero in any field is replaced by its default (DEFAULT_YEAR, month 1, day 1).
        year = year == 0 ? DEFAULT_YEAR : year;
        month = month == 0 ? 1 : month;
        day = day == 0 ? 1 : day;
        // The changing listeners read the current adapters, so the first call adds them once.
        boolean firstCall = yearAdapter == null;

        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);

        // indexOf maps the value to its position in the static list; the adapter is told this
        // index so the selected row is highlighted.
        int yearIndex = years.indexOf(year);
        yearAdapter = new DateNumberAdapter(getContext(), years, "年", yearIndex);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);
        if (firstCall) {
            yearWheel.addChangingListener(new YearChangedListener(this));
        }

        int monthIndex = months.indexOf(month);
        monthAdapter = new DateNumberAdapter(getContext(), months, "月", monthIndex);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthIndex);
        if (firstCall) {
            monthWheel.addChangingListener(new MonthChangedListener(this));
        }

        int dayIndex = days.indexOf(day);
        dayAdapter = new DateNumberAdapter(getContext(), days, "日", dayIndex);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(dayIndex);
        if (firstCall) {
            dayWheel.addChangingListener(new DayChangedListener(this));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        this.requestFocus();
    }


    public interface OnDatePickedListener {
        void onPickerDone(Calendar date);
    }


    /**
     * Shows an integer list with a suffix string after each number and fades rows by distance from
     * currentIndex.
     */
    public class DateNumberAdapter extends ArrayWheelAdapter<Integer> {
        private int itemIndex;
        private List<Integer> items;
        private String suffix; //the text need to be concat after number
        private int currentIndex;

        public DateNumberAdapter(Context context, List<Integer> items, String suffix, int currentIndex) {
            super(context, items.toArray(new Integer[items.size()]));
            this.items = items;
            this.suffix = suffix;
            this.currentIndex = currentIndex;
        }

        public void setCurrentValue(int currentIndex) {
            this.currentIndex = currentIndex;
            a();
        }

        /**
         * Number plus suffix, e.g. 5 with the month suffix renders as "5" followed by that suffix.
         */
        @Override
        public CharSequence getItemText(int i) {
            return items.get(i).toString() + suffix;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            // Same fading as the city picker: distance 0 is opaque, 1 and 2 get alpha 0x33 and
            // 0x11, and anything farther is transparent.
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
