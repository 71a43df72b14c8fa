/*
 * Lists Message items for a BaseActivity and opens MessageCommentActivity for the tapped message,
 * passing its _id. Row views are MessageItemView instances that each holder builds once and
 * refills on each bind. The two helpers read the last item in the list and treat it as the oldest.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.MessageCommentActivity;
import com.ralvevan.android.hzb.ui.widget.MessageItemView;

public class MessageListAdapter extends ItemListAdapter<Message> {

    public MessageListAdapter(BaseActivity activity) {
        super(activity);
    }

	/**
	 * 获取老的消息的id
	 */
	public long getOldestId(){
		// With three items this reads getItem(2); an empty list or a null last item yields -1.
		if(getCount() > 0){
			Message item = getItem(getCount() - 1);
			if( item != null){
				return item._id;
			}
		}
		return -1;
	}

	public Message getOldestMsg(){
		if(getCount() > 0){
			return getItem(getCount() - 1);
		}
		// Null when the list is empty, the same case in which getOldestId returns -1.
		return null;
	}

    @Override
    protected boolean onItemClick(int viewType, Message item, int position, View view) {
        boolean result = false;
        // Without an activity, no screen is opened and the click reports false.
        if (activity != null) {

            Intent intent = new Intent(activity, MessageCommentActivity.class);
            intent.putExtra("hzb.activity.extra.message-id", item._id);
            activity.startActivity(intent);

            result = true;
        }
        return result;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new MessageItemHolder(viewType);
    }

    private class MessageItemHolder extends ItemHolder {

        MessageItemView itemView;

        protected MessageItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        @NonNull
        public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            itemView = new MessageItemView(activity, activity, imageLoader);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull Message item) {
            itemView.setMessageItem(item);
        }
    }
}
