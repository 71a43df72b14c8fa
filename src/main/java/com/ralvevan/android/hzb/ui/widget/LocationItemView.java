/*
 * Binds one location to a row inflated from view_location_item: setItem writes the name and
 * address and shows or hides the selection mark. The view holds no data of its own, so the adapter
 * calls setItem again each time a row is reused.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Location;

/**
 * Row of LocationListAdapter: name and address, with a mark on the selected location.
 */
public class LocationItemView extends LinearLayout {

    private TextView nameView;
    private TextView addressView;
    private View selectedView;

    public LocationItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_location_item, this, true);
        nameView = (TextView) findViewById(R.id.location_item_name);
        addressView = (TextView) findViewById(R.id.location_item_address);
        selectedView = findViewById(R.id.location_item_selected);
    }

    public void setItem(Location location, boolean selected) {
        nameView.setText(location.name);
        addressView.setText(location.address);
        // INVISIBLE rather than GONE keeps the mark's space, so text in selected and unselected
        // rows lines up the same.
        selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
