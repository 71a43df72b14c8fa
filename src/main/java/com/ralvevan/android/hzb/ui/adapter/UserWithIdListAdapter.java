/*
 * Lists User rows drawn by UserWithIdItemView, and every view is built with the targetId given to
 * the constructor. Taps start nothing; onItemClick only returns true.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.widget.UserWithIdItemView;

public class UserWithIdListAdapter extends ItemListAdapter<User> {

    /**
     * Set once in the constructor and never changed, so every row view this adapter creates
     * receives the same value.
     */
    private long targetId;

    public UserWithIdListAdapter(BaseActivity activity, long targetId) {
        super(activity);
        this.targetId = targetId;
    }

    @Override
    protected boolean onItemClick(int viewType, User item, int position, View view) {
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new UserWithIdItemHolder(viewType);
    }

    private class UserWithIdItemHolder extends ItemHolder {

        UserWithIdItemView itemView;

        protected UserWithIdItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // targetId goes to the view when it is created, not at bind time, so a recycled row
            // keeps the value it was built with.
            itemView = new UserWithIdItemView(getContextActivity(), UserWithIdListAdapter.this, targetId);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull User item) {
            itemView.setUserItem(item);
        }
    }
}
