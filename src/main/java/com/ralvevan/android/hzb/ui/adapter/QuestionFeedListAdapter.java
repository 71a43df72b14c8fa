/*
 * Lists QuestionFeed items, each drawn by a QuestionFeedItemView that is given this adapter, and
 * opens QuestionFeedActivity for the tapped feed's question and user. getNewestCreateAt reads the
 * creation time of the last item in adapter order.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.QuestionFeedActivity;
import com.ralvevan.android.hzb.ui.widget.QuestionFeedItemView;

public class QuestionFeedListAdapter extends ItemListAdapter<QuestionFeed> {

	public QuestionFeedListAdapter(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Returns the last item's creation time in milliseconds, or 0 when the list is empty or that
	 * item is null; this is the newest time only if items are kept oldest first.
	 */
	public long getNewestCreateAt() {
		if (getCount() > 0) {
			QuestionFeed feed = getItem(getCount() - 1);
			if (feed != null) {
				return feed.createAt.getTimeInMillis();
			}
		}
		return 0;
	}

	@Override
	protected boolean onItemClick(int viewType, QuestionFeed questionFeed,
			int pos, View view) {
		Intent intent = new Intent(activity, QuestionFeedActivity.class);
		// Sends both the question id and the feed's own user id under fixed string keys that the
		// target activity must match.
		intent.putExtra("hzb.activity.extra.question-id", questionFeed.questionId);
		intent.putExtra("hzb.activity.extra.user-id", questionFeed.userId);

		activity.startActivity(intent);
		
		return true;
	}

	@Override
	protected ItemHolder createViewHolder(int viewType) {
		return new QuestionFeedViewHolder(viewType);
	}

	private class QuestionFeedViewHolder extends ItemHolder {

		QuestionFeedItemView feedView;

		protected QuestionFeedViewHolder(int viewType) {
			super(viewType);
		}

		@Override
		public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater,
				ViewGroup parent) {
			feedView = new QuestionFeedItemView(getContextActivity(), QuestionFeedListAdapter.this);
			return feedView;
		}

		@Override
		public void onBindItem(@android.support.annotation.NonNull QuestionFeed feed) {
			feedView.setQuestionFeedItem(feed);
		}

	}

}
