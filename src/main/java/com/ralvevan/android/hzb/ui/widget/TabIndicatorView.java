/*
 * A vertical tab indicator built from view_tab_indicator that exposes setters for its label, its
 * icon and an unread dot.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

/**
 * One bottom tab of the home screen: icon, label and an unread dot.
 */
public class TabIndicatorView extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;
    private View unreadView;

    /**
     * Only the three-argument constructor exists, so this view must be created with an explicit
     * style attribute rather than from plain layout XML.
     */
    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Orientation is set before inflating, so the icon, label and dot stack top to bottom.
        setOrientation(VERTICAL);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_tab_indicator, this, true);
        iconView = (ImageView) layout.findViewById(R.id.tab_indicator_icon);
        labelView = (TextView) layout.findViewById(R.id.tab_indicator_label);
        unreadView = layout.findViewById(R.id.tab_indicator_unread);
    }

    public void setLabel(@StringRes int labelId) {
        labelView.setText(labelId);
    }

    public void setIconResource(@DrawableRes int iconId) {
        iconView.setImageResource(iconId);
    }

    /**
     * The dot shows for any positive count.
     */
    public void setUnread(int count) {
        // Zero or any negative count hides the dot and frees its space.
        unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
