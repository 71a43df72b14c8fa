/*
 * Lists QuestionFeed items in QuestionFeedWithUserItemView rows, each given this adapter and the
 * account user captured at construction. Data changes are passed to
 * QuestionFeedUtils.onDataChanged with the changed range, and taps are reported as handled without
 * any further action. getNewestCreateAt returns the last item's creation time, or 0.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.QuestionFeed;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.widget.QuestionFeedWithUserItemView;
import com.ralvevan.android.hzb.util.QuestionFeedUtils;

import java.util.Collection;
import java.util.List;

public class QuestionFeedWithUserAdapter extends ItemListAdapter<QuestionFeed> {

    private User currentUser;
    private long classId;

    public QuestionFeedWithUserAdapter(BaseActivity activity, long classId) {
        super(activity);
        this.classId = classId;
        // Read once here, so rows created later still get this user even if the current account
        // changes.
        currentUser = AccountManager.getCurrentAccountUser();
    }

    /**
     * Last item's creation time in milliseconds, or 0 for an empty list or a null last item; it is
     * the newest time only when items are kept oldest first.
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

    /**
     * Receives the list and the start and end indexes of a changed range, and hands all of the
     * work to QuestionFeedUtils.
     */
    @Override
    public void onDataChanged(List<QuestionFeed> list, int start, int end) {
        QuestionFeedUtils.onDataChanged(list, start, end);
    }

    @Override
    protected boolean onItemClick(int viewType, QuestionFeed questionFeed,
                                  int pos, View view) {
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new QuestionFeedWithUserViewHolder(viewType);
    }

    /**
     * Adds nothing to the base setter.
     */
    @Override
    public void setItems(Collection<QuestionFeed> collection) {
        super.setItems(collection);
    }

    private class QuestionFeedWithUserViewHolder extends ItemHolder {

        QuestionFeedWithUserItemView feedView;

        protected QuestionFeedWithUserViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater,
                                          ViewGroup parent) {
            // Every row view receives the same currentUser that was captured in the constructor.
            feedView = new QuestionFeedWithUserItemView(getContextActivity(), QuestionFeedWithUserAdapter.this, currentUser);
            return feedView;
        }

        @Override
        public void onBindItem(@android.support.annotation.NonNull QuestionFeed feed) {
            feedView.setQuestionFeedItem(feed);
        }

    }


}
