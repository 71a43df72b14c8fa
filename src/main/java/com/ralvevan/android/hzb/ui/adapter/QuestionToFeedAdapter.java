/*
 * Reuses QuestionListAdapter's rows but sends a tapped question to QuestionFeedActivity, paired
 * with the signed-in account's id rather than a user taken from the item.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.QuestionFeedActivity;

public class QuestionToFeedAdapter extends QuestionListAdapter {

	public QuestionToFeedAdapter(BaseActivity activity, boolean showOwnOnly) {
		super(activity, showOwnOnly);
	}

	@Override
	protected boolean onItemClick(int viewType, Question question, int pos, View view) {
		Intent intent = new Intent(getContextActivity(), QuestionFeedActivity.class);
		intent.putExtra("hzb.activity.extra.question-id", question._id);
		// The user id is read from the current account at tap time, not from the question.
		intent.putExtra("hzb.activity.extra.user-id", AccountManager.getCurrentAccountId());
		
		activity.startActivity(intent);
		
		return true;
	}
	
}
