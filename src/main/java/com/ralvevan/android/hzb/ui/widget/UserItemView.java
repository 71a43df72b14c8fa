/*
 * Binds a User to a row of icon, name and signature, loading the icon through the adapter's shared
 * user-icon loader.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.adapter.UserListAdapter;

/**
 * Row of UserListAdapter: the user's icon, name and signature.
 */
public class UserItemView extends LinearLayout {

    private final UserListAdapter adapter;
    private ImageView iconView;
    private TextView nameView;
    private TextView signatureView;

    public UserItemView(Context context, UserListAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.view_user_item, this, true);
        iconView = (ImageView) findViewById(R.id.user_item_icon);
        nameView = (TextView) findViewById(R.id.user_item_name);
        signatureView = (TextView) findViewById(R.id.user_item_signature);
    }

    public void setUserItem(User user) {
        // The default icon goes in first, so a reused row never shows the previous user's picture
        // when this user has no icon.
        iconView.setImageResource(R.drawable.ic_default_user_icon);
        if (user.icon != null) {
            user.icon.displayThumbnail(adapter.getUserIconImageLoader(), iconView);
        }
        nameView.setText(user.getDisplayName());
        // The signature is set as-is, so a null or empty one leaves the line blank.
        signatureView.setText(user.signature);
    }
}
