/*
 * Turns the three wheel indexes into a Calendar by looking them up in DatePickerView's static
 * years, months and days lists.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.View;

import java.util.Calendar;

/**
 * OK of DatePickerView: closes the picker and hands the picked date to its listener.
 */
class DatePickerOkClickListener implements View.OnClickListener {

    final DatePickerView view;

    DatePickerOkClickListener(DatePickerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Hidden even when no listener is set.
        view.setVisibility(View.GONE);
        if (view.listener != null) {
            Calendar date = Calendar.getInstance();
            // clear() unsets every field, so the result is midnight of the picked day rather than
            // keeping the current time of day.
            date.clear();
            // The month list counts from 1, Calendar.MONTH from 0.
            date.set(DatePickerView.years.get(view.yearWheel.getCurrentItem()),
                    DatePickerView.months.get(view.monthWheel.getCurrentItem()) - 1,
                    DatePickerView.days.get(view.dayWheel.getCurrentItem()));
            // For example, a picked month of 3 sets Calendar.MONTH to 2, which Calendar reads as
            // March.
            view.listener.onPickerDone(date);
        }
    }
}
