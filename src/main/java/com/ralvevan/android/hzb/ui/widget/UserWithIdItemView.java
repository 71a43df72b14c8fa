package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.adapter.UserWithIdListAdapter;

/**
 * Row of UserWithIdListAdapter: the user's icon and name, marked when the user is the adapter's
 * target.
 */
public class UserWithIdItemView extends LinearLayout {

    private final UserWithIdListAdapter adapter;
    private final long targetId;
    private ImageView iconView;
    private TextView nameView;
    private View targetView;

    public UserWithIdItemView(Context context, UserWithIdListAdapter adapter, long targetId) {
        super(context);
        this.adapter = adapter;
        this.targetId = targetId;
        LayoutInflater.from(context).inflate(R.layout.view_user_with_id_item, this, true);
        iconView = (ImageView) findViewById(R.id.user_item_icon);
        nameView = (TextView) findViewById(R.id.user_item_name);
        targetView = findViewById(R.id.user_item_target);
    }

    public void setUserItem(User user) {
        iconView.setImageResource(R.drawable.ic_default_user_icon);
        if (user.icon != null) {
            user.icon.displayThumbnail(adapter.getUserIconImageLoader(), iconView);
        }
        nameView.setText(user.getDisplayName());
        targetView.setVisibility(user._id == targetId ? View.VISIBLE : View.GONE);
    }
}
