/*
 * Binds a QuestionFeed to a row of writer icon, name, text and time. The writer comes from UserDao
 * by the feed's userId. The icon loads through the adapter's shared user-icon loader. The current
 * user passed in at construction decides whether the name reads "我" instead of the display name.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.adapter.QuestionFeedWithUserAdapter;
import com.ralvevan.android.hzb.util.TimeFormatter;

/**
 * Row of QuestionFeedWithUserAdapter: the writer's icon and name ("我" for the current user), the
 * feed's text and time.
 */
public class QuestionFeedWithUserItemView extends LinearLayout {

    private final QuestionFeedWithUserAdapter adapter;
    private final User currentUser;
    private ImageView iconView;
    private TextView userView;
    private TextView feedView;
    private TextView timeView;

    public QuestionFeedWithUserItemView(Context context, QuestionFeedWithUserAdapter adapter, User currentUser) {
        super(context);
        this.adapter = adapter;
        this.currentUser = currentUser;
        LayoutInflater.from(context).inflate(R.layout.view_question_feed_with_user_item, this, true);
        iconView = (ImageView) findViewById(R.id.question_feed_icon);
        userView = (TextView) findViewById(R.id.question_feed_user);
        feedView = (TextView) findViewById(R.id.question_feed_text);
        timeView = (TextView) findViewById(R.id.question_feed_time);
    }

    public void setQuestionFeedItem(QuestionFeed feed) {
        User user = UserDao.getUserById(feed.userId);
        // Reset to the default icon first, so a reused row never shows the previous writer's
        // picture when this writer has no icon or the user is unknown.
        iconView.setImageResource(R.drawable.ic_default_user_icon);
        if (user != null && user.icon != null) {
            user.icon.displayThumbnail(adapter.getUserIconImageLoader(), iconView);
        }
        // A null currentUser means no row is ever labelled "我"; every row then shows the looked-up
        // name.
        if (currentUser != null && feed.userId == currentUser._id) {
            userView.setText("我");
        } else {
            // A writer missing from UserDao gets an empty name.
            userView.setText(user != null ? user.getDisplayName() : "");
        }
        feedView.setText(feed.feed);
        timeView.setText(TimeFormatter.timeForTrend(feed.createAt));
    }
}
