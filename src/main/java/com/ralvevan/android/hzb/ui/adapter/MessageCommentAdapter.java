/*
 * Lists the comments of a message. Each row shows "name: text", with the name drawn as a link to
 * that user's profile. Tapping a row or its text opens a one-entry delete menu, but only when the
 * comment allows deletion. Choosing delete starts a DeleteCommentTask under a loading dialog.
 * DeleteCommentCallback then removes the comment and clears pendingTask. getNewestCreateAt reads
 * the creation time of the last item.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.MessageComment;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.task.DeleteCommentTask;
import com.ralvevan.android.hzb.request.RequestCallback;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;

import java.util.ArrayList;

public class MessageCommentAdapter extends ItemListAdapter<MessageComment> {
    public MessageCommentAdapter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reads the last item, so the value is the newest only if comments are kept oldest first.
     * Returns createAt in epoch milliseconds, or -1 when the list is empty or the last item is
     * null.
     */
    public long getNewestCreateAt() {
        if (getCount() > 0) {
            MessageComment comment = getItem(getCount() - 1);
            if (comment != null) {
                return comment.createAt.getTimeInMillis();
            }
        }

        return -1;
    }

    @Override
    protected boolean onItemClick(int viewType, MessageComment item, int position, View view) {
        showCommentMenu(item);
        return false;
    }

    private void showCommentMenu(MessageComment comment) {
        // A comment that cannot be deleted gets no menu, so tapping it does nothing.
        if (comment.canDelete()) {
            ArrayList<ClassListItem> items = new ArrayList<ClassListItem>();
            items.add(new ClassListItem(ACTION_DELETE, getContextActivity().getString(R.string.common_delete)));
            getContextActivity().showListDialog(items, new CommentActionListener(this, comment));
        }
    }

    /**
     * Static entry point so that CommentClickListener can reach the private showCommentMenu.
     */
    static void openCommentMenu(MessageCommentAdapter adapter, MessageComment comment) {
        adapter.showCommentMenu(comment);
    }

    @Override
    protected ItemListAdapter<MessageComment>.ItemHolder createViewHolder(int viewType) {
        return new MessageCommentViewHolder(viewType);
    }

    class MessageCommentViewHolder extends ItemListAdapter<MessageComment>.ItemHolder {
        /**
         * CommentClickListener and UserNameClickSpan reach the adapter through this field of the
         * holder.
         */
        final MessageCommentAdapter adapter = MessageCommentAdapter.this;
        TextView contentView;

        protected MessageCommentViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public
        @NonNull
        View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.activity_comment_message_list_item, parent, false);

            contentView = (TextView) view.findViewById(R.id.comment_item_content);

            return view;
        }

        @Override
        public void onBindItem(@NonNull MessageComment item) {
            // The user is looked up from UserDao on every bind.
            User user = UserDao.getUserById(item.userId);
            // The span runs from 0 to the length of the display name, which covers the name alone
            // because the format puts it first. Example: in "Ann: hi" the span covers characters 0
            // to 3.
            SpannableString content = new SpannableString(String.format("%s: %s", user.getDisplayName(), item.text));
            content.setSpan(
                    new UserNameClickSpan(this, item), 0, user.getDisplayName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );

            contentView.setText(content);
            // LinkMovementMethod routes taps inside the span to UserNameClickSpan.onClick.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // The whole text also gets a click listener, so a tap outside the name opens the
            // comment menu.
            contentView.setOnClickListener(new CommentClickListener(this, item));
        }
    }


    /**
     * The delete entry of the comment menu, which CommentActionListener checks for.
     */
    static final int ACTION_DELETE = 1;

    /**
     * Holds the running delete task. DeleteCommentCallback sets it back to null on success,
     * failure and cancel.
     */
    DeleteCommentTask pendingTask;
    private RequestCallback<Long> deleteCallback = new DeleteCommentCallback(this);

    final void deleteComment(MessageComment comment) {
        pendingTask = new DeleteCommentTask(comment.messageId, comment._id, deleteCallback);
        pendingTask.execute();
        // The task is handed to showLoadingDialog. DeleteCommentCallback closes that dialog with
        // closeProgress on success or failure.
        activity.showLoadingDialog(R.string.common_process_hint, pendingTask, false);
    }
}
