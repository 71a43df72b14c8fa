/*
 * Lists one user's answers to one question. onCreate reads both ids, sets the title from the
 * stored user, attaches the adapter and then starts QuestionFeedsRequest with both ids.
 * feedsCallback fills the list and leaves it unchanged on a null result.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.QuestionFeedsRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.QuestionFeedWithUserAdapter;

import java.util.List;

/**
 * One user's answers (x.user-id) to a question (x.question-id), oldest first.
 */
public class QuestionFeedActivity extends BaseActivity {

    private long questionId;
    private long userId;
    private QuestionFeedWithUserAdapter feedAdapter;

    private SimpleCallback<List<QuestionFeed>> feedsCallback = new SimpleCallback<List<QuestionFeed>>() {
        @Override
        public void onSuccess(List<QuestionFeed> feeds) {
            if (feeds != null) {
                feedAdapter.setItems(feeds);
                feedAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_feed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getIntent().getLongExtra("hzb.activity.extra.question-id", -1);
        // Both ids default to -1 when their extras are missing.
        userId = getIntent().getLongExtra("hzb.activity.extra.user-id", -1);

        User user = UserDao.getUserById(userId);
        // A user not found in UserDao gives a title without a name. Otherwise the display name is
        // joined to a fixed suffix.
        setTitleText(user != null ? user.getDisplayName() + "的回答" : "回答");

        feedAdapter = new QuestionFeedWithUserAdapter(this, -1);
        ((ListView) findViewById(R.id.question_feed_list)).setAdapter(feedAdapter);

        // The request starts last, after the adapter is attached, since the callback writes into
        // it.
        new QuestionFeedsRequest(questionId, userId, feedsCallback).execute();
    }
}
