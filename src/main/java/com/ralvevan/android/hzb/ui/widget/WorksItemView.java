package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.entity.Works;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.adapter.WorksListAdapter;
import com.ralvevan.android.hzb.util.TimeFormatter;

/**
 * Row of WorksListAdapter: the work's image, its author, time and number of loves.
 */
public class WorksItemView extends LinearLayout {

    private final WorksListAdapter adapter;
    private ImageView imageView;
    private TextView userView;
    private TextView timeView;
    private TextView lovesView;

    public WorksItemView(Context context, BaseActivity activity, WorksListAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.view_works_item, this, true);
        imageView = (ImageView) findViewById(R.id.works_item_image);
        userView = (TextView) findViewById(R.id.works_item_user);
        timeView = (TextView) findViewById(R.id.works_item_time);
        lovesView = (TextView) findViewById(R.id.works_item_loves);
    }

    public void setItem(Works works) {
        if (works.image != null) {
            works.image.displayThumbnail(adapter.getImageLoader(), imageView);
        }
        User user = UserDao.getUserById(works.userId);
        userView.setText(user != null ? user.getDisplayName() : "");
        timeView.setText(TimeFormatter.timeForTrend(works.createAt));
        lovesView.setText("\u2665 " + works.loves.size());
    }
}
