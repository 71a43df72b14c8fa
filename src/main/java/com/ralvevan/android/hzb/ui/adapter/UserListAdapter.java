/*
 * Lists User rows built as UserItemView and opens ProfileActivity for whichever user is tapped.
 * Each holder creates its view once with the context activity and this adapter. onBindItem then
 * refills that view with a new User as rows are reused.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ProfileActivity;
import com.ralvevan.android.hzb.ui.widget.UserItemView;

public class UserListAdapter extends ItemListAdapter<User> {

    public UserListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, User item, int position, View view) {
        // Both the intent and startActivity use getContextActivity(), so the profile screen is
        // started from the hosting activity.
        Intent intent = new Intent(getContextActivity(), ProfileActivity.class);
        // Passes the user's _id under the user-id extra key, the same key ChatMemberListAdapter uses
        // for user rows.
        intent.putExtra("hzb.activity.extra.user-id", item._id);
        getContextActivity().startActivity(intent);
        // Always returns true after starting the profile.
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new UserItemHolder(viewType);
    }

    private class UserItemHolder extends ItemHolder {

        UserItemView itemView;

        protected UserItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // The adapter is passed to each row view, giving the row a reference back to this
            // list.
            itemView = new UserItemView(getContextActivity(), UserListAdapter.this);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull User item) {
            itemView.setUserItem(item);
        }
    }
}
