/*
 * Binds a QuestionFeed to a row of writer name, feed text and time, looking the writer up in
 * UserDao by userId. The adapter argument is accepted but not kept.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.adapter.QuestionFeedListAdapter;
import com.ralvevan.android.hzb.util.TimeFormatter;

/**
 * Row of QuestionFeedListAdapter: who wrote the feed, its text and time.
 */
public class QuestionFeedItemView extends LinearLayout {

    private TextView userView;
    private TextView feedView;
    private TextView timeView;

    public QuestionFeedItemView(Context context, QuestionFeedListAdapter adapter) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_question_feed_item, this, true);
        userView = (TextView) findViewById(R.id.question_feed_user);
        feedView = (TextView) findViewById(R.id.question_feed_text);
        timeView = (TextView) findViewById(R.id.question_feed_time);
    }

    public void setQuestionFeedItem(QuestionFeed feed) {
        User user = UserDao.getUserById(feed.userId);
        // An unknown user id gives an empty name instead of failing.
        userView.setText(user != null ? user.getDisplayName() : "");
        feedView.setText(feed.feed);
        // createAt is passed to TimeFormatter.timeForTrend to get its display form.
        timeView.setText(TimeFormatter.timeForTrend(feed.createAt));
    }
}
