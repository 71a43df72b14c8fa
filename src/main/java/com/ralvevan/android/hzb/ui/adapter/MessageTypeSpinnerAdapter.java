/*
 * Supplies MessageType entries to a spinner-style adapter view, showing each type's name in the
 * shared current_spinner_item layout. Rows are recycled through a MessageTypeSpinnerHolder kept as
 * the view tag, so findViewById runs only when a new row is inflated.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.MessageType;

import java.util.List;

public class MessageTypeSpinnerAdapter extends BaseAdapter{

    LayoutInflater inflater;
    List<MessageType> types;
    Context context;

    public MessageTypeSpinnerAdapter(List<MessageType> types,Context context) {
        this.types = types;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; for example, position 0 gives id 0, so ids change
        // meaning if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageType item = types.get(position);

        MessageTypeSpinnerHolder holder;
        if(convertView == null) {
            holder = new MessageTypeSpinnerHolder();
            convertView = inflater.inflate(R.layout.current_spinner_item, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_current_label);

            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder, so only the text needs resetting below.
            holder = (MessageTypeSpinnerHolder) convertView.getTag();
        }

        holder.nameView.setText(item.name);

        return convertView;
    }

    class MessageTypeSpinnerHolder{
        TextView nameView;
    }

}
