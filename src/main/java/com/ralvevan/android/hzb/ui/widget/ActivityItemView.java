/*
 * A row view for ActivityAdapter that inflates its layout into itself. For each bound item it
 * fills three text views: the user's display name looked up by id in UserDao, the item's display
 * text, and its creation time formatted by TimeFormatter.timeForTrend.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Activity;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.adapter.ActivityAdapter;
import com.ralvevan.android.hzb.util.TimeFormatter;

/**
 * A row of ActivityAdapter: who did it, what was done and when.
 */
public class ActivityItemView extends LinearLayout {

    private TextView nameView;
    private TextView textView;
    private TextView timeView;

    public ActivityItemView(BaseActivity activity, ActivityAdapter adapter) {
        super(activity);

        // With attachToRoot true this LinearLayout becomes the parent of the inflated views, so
        // findViewById below finds them.
        LayoutInflater.from(activity).inflate(R.layout.view_activity_item, this, true);
        nameView = (TextView) findViewById(R.id.activity_item_name);
        textView = (TextView) findViewById(R.id.activity_item_text);
        timeView = (TextView) findViewById(R.id.activity_item_time);
    }

    public void setItem(Activity item) {
        User user = UserDao.getUserById(item.userId);
        // A user missing from the local store shows an empty name instead of failing.
        nameView.setText(user != null ? user.getDisplayName() : "");
        textView.setText(item.getDisplayText());
        timeView.setText(TimeFormatter.timeForTrend(item.createAt));
    }
}
