/*
 * Receives the choice made in the comment menu dialog. Only when the chosen id equals
 * MessageCommentAdapter.ACTION_DELETE does it ask the adapter to delete the comment captured at
 * construction.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.MessageComment;
import com.ralvevan.android.hzb.ui.dialog.list.ListItemClickListener;

class CommentActionListener implements ListItemClickListener {
    final MessageCommentAdapter adapter;
    final MessageComment comment;

    CommentActionListener(MessageCommentAdapter adapter, MessageComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onListItemClicked(int id) {
        if (id == MessageCommentAdapter.ACTION_DELETE) {
            adapter.deleteComment(comment);
        }
    }
}
