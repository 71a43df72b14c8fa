/*
 * Shows selected users as icon-only rows in a RecyclerItemAdapter and reports taps to the hosting
 * activity. The activity becomes the click listener only if it implements
 * OnSelectedUserClickListener, which is checked once in the constructor. Each bind either loads
 * the user's icon thumbnail or falls back to the default drawable.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.util.ThemeUtils;

public class SelectedUserAdapter extends RecyclerItemAdapter<User, SelectedUserAdapter.SelectedUserHolder> {

    private OnSelectedUserClickListener listener;

    public SelectedUserAdapter(BaseActivity activity) {
        // If the activity does not implement the interface, listener stays null and taps are
        // dropped.
        if (activity instanceof OnSelectedUserClickListener)
            this.listener = (OnSelectedUserClickListener) activity;
    }

    @Override
    public SelectedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the themed inflater from ThemeUtils; parent supplies the layout params,
        // and false leaves attaching the row to the RecyclerView.
        LayoutInflater inflater = ThemeUtils.getThemeLayoutInflater();
        View view = inflater.inflate(R.layout.activity_user_selected_item, parent, false);

        return new SelectedUserHolder(view);
    }

    @Override
    protected void onBindItemView(SelectedUserHolder holder, @NonNull User user) {
        // When the user has no icon, the default icon replaces a recycled holder's picture.
        if (user.icon != null) {
            user.icon.displayThumbnail(getUserIconImageLoader(), holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_default_user_icon);
        }
    }

    @Override
    protected boolean onItemClick(int viewType, User item, int position, View view) {
        if (this.listener != null) {
            this.listener.onSelectedUserClicked(position, item);
        }
        // Returns true whether or not a listener received the click.
        return true;
    }

    public static class SelectedUserHolder extends RecyclerItemHolder {

        ImageView iconView;

        public SelectedUserHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        @NonNull
        public View getRootView() {
            return iconView;
        }
    }

    public interface OnSelectedUserClickListener {
        /**
         * Receives the adapter position and the User at that position.
         */
        public void onSelectedUserClicked(int index, User user);
    }

}
