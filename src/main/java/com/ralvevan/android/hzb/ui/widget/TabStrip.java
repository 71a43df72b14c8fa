/*
 * A horizontal strip of tabs that mirrors a ViewPager. The order is setCustomTabView, then
 * setViewPager, which inflates one tab per adapter page. Tab clicks call setCurrentItem on the
 * pager. The pager's page-change callback calls selectTab, so selection moves the same way for
 * taps and swipes. selectedPosition is shared between selectTab and onDraw, which paints the
 * indicator bar under that child.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, built from a custom tab layout. A click selects the
 * page, page changes select the tab, and a bar under the selected tab takes the indicator colour.
 */
public class TabStrip extends LinearLayout {

    private int tabViewLayoutId;
    private int tabViewLabelId;
    private int tabViewUnreadId;

    private ViewPager viewPager;
    private int selectedPosition;

    /**
     * Colours are picked per tab by index modulo the array length.
     */
    private int[] indicatorColors = new int[] { 0xFF33B5E5 };
    private final Paint indicatorPaint = new Paint();
    private final int indicatorThickness;

    public TabStrip(Context context) {
        this(context, null);
    }

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the indicator bar would never be
        // painted.
        setWillNotDraw(false);
        // Two density-independent pixels, e.g. 6 px at density 3.0, truncated to an int.
        indicatorThickness = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setCustomTabView(@LayoutRes int layoutResId, @IdRes int labelId, @IdRes int unreadId) {
        tabViewLayoutId = layoutResId;
        tabViewLabelId = labelId;
        tabViewUnreadId = unreadId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The array is stored by reference, not copied, and an empty array draws no bar at all.
        indicatorColors = colors;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs from an earlier pager are cleared before the new pager's tabs are built.
        removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // Needs a pager with an adapter set, and a layout and label id from setCustomTabView,
        // before it runs.
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, this, false);
            TextView label = (TextView) tabView.findViewById(tabViewLabelId);
            label.setText(adapter.getPageTitle(i));
            View unread = tabView.findViewById(tabViewUnreadId);
            // The unread view is optional in the custom layout; when present it starts hidden.
            if (unread != null) {
                unread.setVisibility(View.GONE);
            }
            tabView.setOnClickListener(new TabClickListener(i));
            addView(tabView);
        }
        // Starts with the pager's current page selected, which need not be page 0.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // setSelected lets the tab layout's state selectors style the chosen tab.
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = getChildAt(selectedPosition);
        // getChildAt returns null for an index with no child, e.g. before any tabs exist, and the
        // length check avoids a modulo by zero.
        if (selected != null && indicatorColors.length > 0) {
            // With three colours, tab 4 uses colour index 1.
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // The bar spans exactly the selected tab's horizontal bounds along the strip's bottom
            // edge.
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorThickness, selected.getRight(),
                    getHeight(), indicatorPaint);
        }
    }

    private class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the tab highlight then follows through the pager's
            // page-selected callback.
            viewPager.setCurrentItem(position);
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    }
}
