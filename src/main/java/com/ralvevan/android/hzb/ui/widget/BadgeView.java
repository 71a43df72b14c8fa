/*
 * A LinearLayout that inflates the badge layout into itself and shows a count in its number view,
 * capped for display.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

public class BadgeView extends LinearLayout {

    private TextView badgeView;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.badgeView = (TextView) LayoutInflater.from(context).inflate(R.layout.badge, this, true).findViewById(R.id.badge_number_view);

    }

    /**
     * Values above 99 show "99+" (150 gives "99+", 99 gives "99"); zero and negative numbers are
     * shown as they are.
     */
    public void setBadge(int number) {
        if (number > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(String.valueOf(number));
        }
    }
}
