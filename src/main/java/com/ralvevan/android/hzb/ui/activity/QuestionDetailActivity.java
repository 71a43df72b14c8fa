/*
 * Shows a question and its answers using two independent requests, both started in onCreate.
 * QuestionDetailRequest fills the asker, text and coin views through questionCallback, while
 * QuestionFeedsRequest fills the list through feedsCallback. They touch different views, so either
 * may finish first. Both callbacks ignore a null result and send failures to handleException.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.QuestionDetailRequest;
import com.ralvevan.android.hzb.request.QuestionFeedsRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.QuestionFeedListAdapter;

import java.util.List;

/**
 * A question (x.question-id) and every answer to it; an answer opens that user's answers.
 */
public class QuestionDetailActivity extends BaseActivity {

    private long questionId;
    private TextView askerView;
    private TextView questionView;
    private TextView coinView;
    private QuestionFeedListAdapter feedAdapter;

    private SimpleCallback<Question> questionCallback = new SimpleCallback<Question>() {
        @Override
        public void onSuccess(Question question) {
            if (question != null) {
                // The asker's name comes from the local UserDao by the question's user id, not
                // from the response. An unknown user shows an empty string.
                User asker = UserDao.getUserById(question.userId);
                askerView.setText(asker != null ? asker.getDisplayName() : "");
                questionView.setText(question.question);
                // The coin number is joined to a fixed suffix; for example, 20 coins become 20
                // followed by the suffix.
                coinView.setText(question.coin + "学币");
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            handleException(code, exception);
        }
    };

    private SimpleCallback<List<QuestionFeed>> feedsCallback = new SimpleCallback<List<QuestionFeed>>() {
        @Override
        public void onSuccess(List<QuestionFeed> feeds) {
            if (feeds != null) {
                // The answer list replaces the adapter's items before the notify call redraws
                // them.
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
        return R.layout.activity_question_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which both requests receive.
        questionId = getIntent().getLongExtra("hzb.activity.extra.question-id", -1);
        setTitleText("问题详情");

        askerView = (TextView) findViewById(R.id.question_asker);
        questionView = (TextView) findViewById(R.id.question_text);
        coinView = (TextView) findViewById(R.id.question_coin);
        feedAdapter = new QuestionFeedListAdapter(this);
        ((ListView) findViewById(R.id.question_feed_list)).setAdapter(feedAdapter);

        new QuestionDetailRequest(questionId, questionCallback).execute();
        // Passes -1 in the user-id position that QuestionFeedActivity fills with a real user id.
        new QuestionFeedsRequest(questionId, -1, feedsCallback).execute();
    }
}
