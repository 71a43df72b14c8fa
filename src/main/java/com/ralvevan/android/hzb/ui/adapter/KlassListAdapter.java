/*
 * Shows a read-only list of Klass rows with name, school and area, reusing row views through a
 * holder stored as the view's tag. The adapter reads the caller's list directly rather than a
 * copy, and hides the divider under the last row.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;

import java.util.List;

public class KlassListAdapter extends BaseAdapter {

    private Context context;
    private List<Klass> klasses;
    private LayoutInflater inflater;

    public KlassListAdapter(Context context, List<Klass> klasses) {
        this.context = context;
        this.klasses = klasses;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.klasses.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions throw from List.get instead of returning null.
        return this.klasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KlassViewHolder holder;
        // Child views are looked up once when a row is inflated and kept in the holder for later
        // reuse.
        if (convertView==null) {
            holder = new KlassViewHolder();
            convertView = this.inflater.inflate(R.layout.item_contract_class, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.schoolView = (TextView) convertView.findViewById(R.id.tv_school_name);
            holder.areaView = (TextView) convertView.findViewById(R.id.tv_class_area);
            holder.dividerView = convertView.findViewById(R.id.view_divide);
            convertView.setTag(holder);
        } else {
            holder = (KlassViewHolder) convertView.getTag();
        }

        Klass klass = this.klasses.get(position);
        holder.nameView.setText(klass.name);
        holder.schoolView.setText(klass.schoolName);
        holder.areaView.setText(klass.area);
        // Set in both branches because a recycled row may come from the last position; with 3
        // items only position 2 hides its divider.
        if (position==this.klasses.size()-1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the four child views of one row.
     */
    public static class KlassViewHolder {

        TextView nameView;
        TextView schoolView;
        TextView areaView;
        View dividerView;
    }
}
