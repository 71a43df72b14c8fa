/*
 * Lists Chat items, each drawn by a ChatItemView that is handed this adapter, and opens
 * PublicChatProfileActivity with the chat's id when a row is tapped. The adapter also holds a
 * current latitude and longitude, which start at Location's invalid constants. Callers change them
 * with setCurrentLocation, and the getters and isLocationSet expose them to anything holding the
 * adapter.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.Location;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.PublicChatProfileActivity;
import com.ralvevan.android.hzb.ui.widget.ChatItemView;

public class ChatListAdapter extends ItemListAdapter<Chat> {
    private double latitude = Location.INVALID_LATITUDE;
    private double longitude = Location.INVALID_LONGITUDE;
    public ChatListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, Chat chat, int pos, View view) {
        Intent intent = new Intent(activity,PublicChatProfileActivity.class);
        // The chat id travels under a fixed string key, so the receiving activity has to read that
        // same key.
        intent.putExtra("hzb.activity.extra.chat-id",chat._id);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new ChatViewHolder(viewType);
    }

    public void setCurrentLocation(double latitude,double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    // 9999.0 marks a coordinate that has not been set
    public boolean isLocationSet(){
        // Both coordinates must differ from their invalid constants; if either one still holds its
        // invalid value, the location counts as unset.
        return latitude != Location.INVALID_LATITUDE && longitude != Location.INVALID_LONGITUDE;
    }

    private class ChatViewHolder extends ItemHolder {

        ChatItemView chatView;

        protected ChatViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // Each holder builds its own ChatItemView in code instead of inflating a layout, and
            // passes this adapter into it.
            chatView = new ChatItemView(getContextActivity(),ChatListAdapter.this);
            return chatView;
        }

        @Override
        public void onBindItem(@android.support.annotation.NonNull Chat chat) {
            chatView.setItem(chat);
        }

    }
}
