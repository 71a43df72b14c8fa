/*
 * Shows a list of integers with one TextView row per number, using the item_manage_student_header
 * layout. getView reuses rows through an OrderViewHolder kept in the row tag, and each value is
 * shown as its decimal text, so 12 displays as "12".
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;

import java.util.List;

public class StudentHeaderAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> numbers;
    private LayoutInflater inflater;

    public StudentHeaderAdapter(List<Integer> numbers, Context context) {
        this.numbers = numbers;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_manage_student_header,
                    parent, false);
            viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_order);
            // Stored in the tag so recycled rows skip the lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }

        // The Integer entry goes through String.valueOf(Object), so a null entry would display as
        // the text "null".
        viewHolder.orderView.setText(String.valueOf(numbers.get(position)));
        return convertView;
    }

    class OrderViewHolder {
        TextView orderView;
    }
}
