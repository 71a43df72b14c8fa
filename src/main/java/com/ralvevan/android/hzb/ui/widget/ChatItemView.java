/*
 * Binds one Chat into a row for ChatListAdapter. It reuses the adapter's image loader for the icon
 * and the adapter's stored location for the distance. The adapter is fixed at construction, and
 * setItem can be called again with another chat.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.ui.adapter.ChatListAdapter;
import com.ralvevan.android.hzb.util.CommonUtils;

/**
 * Row of ChatListAdapter: a public chat's icon, name, description, and its distance from the
 * adapter's current location once one is set.
 */
public class ChatItemView extends LinearLayout {

    private final ChatListAdapter adapter;
    private ImageView iconView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView distanceView;

    public ChatItemView(Context context, ChatListAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.view_chat_item, this, true);
        iconView = (ImageView) findViewById(R.id.chat_item_icon);
        nameView = (TextView) findViewById(R.id.chat_item_name);
        descriptionView = (TextView) findViewById(R.id.chat_item_description);
        distanceView = (TextView) findViewById(R.id.chat_item_distance);
    }

    /**
     * Every branch sets each view, so a reused row keeps nothing from the chat it showed before.
     */
    public void setItem(Chat chat) {
        ImageRequest icon = chat.getChatIcon();
        // With no icon request the default user icon is shown.
        if (icon != null) {
            icon.displayThumbnail(adapter.getImageLoader(), iconView);
        } else {
            iconView.setImageResource(R.drawable.ic_default_user_icon);
        }
        nameView.setText(chat.getDisplayName());
        descriptionView.setText(chat.description);
        // Both the adapter's location and the chat's position are needed; otherwise the distance
        // view is GONE and takes no space.
        if (adapter.isLocationSet() && chat.hasLocationPos()) {
            distanceView.setText(CommonUtils.formatDistance(
                    chat.getDistance(adapter.getLatitude(), adapter.getLongitude())));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }
    }
}
