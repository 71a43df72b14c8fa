/*
 * Lists Location items with a single selection. A click stores the clicked item and calls
 * notifyDataSetChanged, so every visible row rebinds and LocationItemView redraws with its
 * selected flag.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Location;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.widget.LocationItemView;

public class LocationListAdapter extends ItemListAdapter<Location> {

    /**
     * Null until a row is clicked or the selection is set from outside; compared with equals, not
     * identity.
     */
    private Location selectedLocation;

    public LocationListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, Location item, int pos, View view) {
        setSelectedLocation(item);
        notifyDataSetChanged();
        return true;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new LocationHolder(viewType);
    }

    private class LocationHolder extends ItemHolder {

        LocationItemView itemView;

        protected LocationHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // Built in code from the activity rather than inflated from a layout.
            itemView = new LocationItemView(getContextActivity());
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull Location item) {
            // Computed on every bind, so the previously selected row clears itself when the list
            // is redrawn.
            boolean selected = selectedLocation!=null&&selectedLocation.equals(item);
            itemView.setItem(item, selected);
        }
    }
}
