/*
 * Supplies Klass entries to a spinner-style adapter view, showing each entry's name in a
 * current_spinner_item row. The list is kept by reference, so later changes to it appear once the
 * adapter is notified. getView reuses recycled rows through a SpinnerHolder stored as the view
 * tag, so findViewById runs only for newly inflated rows.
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

public class KlassSpinnerAdapter extends BaseAdapter{

    LayoutInflater inflater;
    List<Klass> klasses;
    Context context;

    public KlassSpinnerAdapter(List<Klass> klasses,Context context) {
        this.klasses = klasses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return klasses.size();
    }

    @Override
    public Object getItem(int position) {
        return klasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; for example, the third entry has id 2, so an id names a slot rather
        // than a particular Klass.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Klass item = klasses.get(position);

        SpinnerHolder holder;
        if(convertView == null) {
            holder = new SpinnerHolder();
            // Inflated against parent only for its layout params; false leaves attaching the row
            // to the adapter view.
            convertView = inflater.inflate(R.layout.current_spinner_item, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_current_label);

            convertView.setTag(holder);

        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }

        holder.nameView.setText(item.name);

        return convertView;
    }

    class SpinnerHolder{
        TextView nameView;
    }

}
