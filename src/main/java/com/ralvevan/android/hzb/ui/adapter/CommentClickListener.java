/*
 * Click handler placed on a comment row's text. A tap reopens the comment menu through
 * MessageCommentAdapter.openCommentMenu, which shows the menu only when the comment can be
 * deleted.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.view.View;

import com.ralvevan.android.hzb.entity.MessageComment;

class CommentClickListener implements View.OnClickListener {
    final MessageCommentAdapter.MessageCommentViewHolder holder;
    final MessageComment comment;

    CommentClickListener(MessageCommentAdapter.MessageCommentViewHolder holder, MessageComment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        MessageCommentAdapter.openCommentMenu(holder.adapter, comment);
    }
}
