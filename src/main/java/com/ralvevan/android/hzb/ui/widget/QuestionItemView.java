/*
 * Binds a Question to a row of asker, question text, coin amount, answerer count and time. The
 * asker line depends on the showOwnOnly flag from the caller. When the flag is set, the asker row
 * is removed from layout and the UserDao lookup is skipped.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.adapter.QuestionListAdapter;
import com.ralvevan.android.hzb.util.TimeFormatter;

/**
 * Row of QuestionListAdapter: the question, its coin, number of answerers and time; the asker's
 * name is left out when the list shows only my own questions.
 */
public class QuestionItemView extends LinearLayout {

    private TextView askerView;
    private TextView questionView;
    private TextView coinView;
    private TextView answerersView;
    private TextView timeView;

    public QuestionItemView(Context context, QuestionListAdapter adapter) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_question_item, this, true);
        askerView = (TextView) findViewById(R.id.question_item_asker);
        questionView = (TextView) findViewById(R.id.question_item_text);
        coinView = (TextView) findViewById(R.id.question_item_coin);
        answerersView = (TextView) findViewById(R.id.question_item_answerers);
        timeView = (TextView) findViewById(R.id.question_item_time);
    }

    public void setQuestionItem(Question question, boolean showOwnOnly) {
        if (showOwnOnly) {
            // GONE removes the asker line from the layout, so the row is shorter than in the full
            // list.
            askerView.setVisibility(View.GONE);
        } else {
            User asker = UserDao.getUserById(question.userId);
            askerView.setText(asker != null ? asker.getDisplayName() : "");
            // Visibility is set back explicitly because a reused row may have been hidden by an
            // earlier own-only bind.
            askerView.setVisibility(View.VISIBLE);
        }
        questionView.setText(question.question);
        // The count is joined to the unit suffix as text, e.g. coin 20 shows as "20学币".
        coinView.setText(question.coin + "学币");
        // getAnswererCount supplies the number, e.g. 3 gives "3人回答".
        answerersView.setText(question.getAnswererCount() + "人回答");
        timeView.setText(TimeFormatter.timeForTrend(question.createAt));
    }
}
