/*
 * Lists Question items in QuestionItemView rows and opens QuestionDetailActivity with the tapped
 * question's id. The showOwnOnly flag from the constructor is passed to every row when it binds,
 * and getOldestId reports the id of the last item.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.QuestionDetailActivity;
import com.ralvevan.android.hzb.ui.widget.QuestionItemView;

public class QuestionListAdapter extends ItemListAdapter<Question> {

	/**
	 * Fixed at construction and forwarded to every row's setQuestionItem.
	 */
	private boolean showOwnOnly;

	public QuestionListAdapter(BaseActivity activity, boolean showOwnOnly) {
		super(activity);
		this.showOwnOnly = showOwnOnly;
	}

	/**
	 * Returns the _id of the last item in adapter order, or -1 when the list is empty or that item
	 * is null.
	 */
	public long getOldestId() {
		if (getCount() > 0) {
			Question question = getItem(getCount() - 1);
			if (question != null) {
				return question._id;
			}
		}
		return -1;
	}

	/**
	 * Subclasses can replace this to open a different screen, as QuestionToFeedAdapter does.
	 */
	@Override
	protected boolean onItemClick(int viewType, Question question, int pos,
			View view) {
        Intent intent = new Intent(activity, QuestionDetailActivity.class);
        intent.putExtra("hzb.activity.extra.question-id", question._id);

        activity.startActivity(intent);

		return true;
	}

	@Override
	protected ItemHolder createViewHolder(int viewType) {
		return new QuestionViewHolder(viewType);
	}

	private class QuestionViewHolder extends ItemHolder {

		QuestionItemView questionView;

		protected QuestionViewHolder(int viewType) {
			super(viewType);
		}

		@Override
		public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater,
				ViewGroup parent) {
			questionView = new QuestionItemView(getContextActivity(),QuestionListAdapter.this);
			return questionView;
		}

		@Override
		public void onBindItem(@android.support.annotation.NonNull Question question) {
			questionView.setQuestionItem(question,showOwnOnly);
		}

	}

}
