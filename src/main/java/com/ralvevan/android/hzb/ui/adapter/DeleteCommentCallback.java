/*
 * Handles the end of a comment delete task started by MessageCommentAdapter.deleteComment. On
 * success it closes the progress dialog, removes the comment with the returned id and refreshes
 * the list. On failure it only closes the progress dialog. Success, failure and cancel all clear
 * adapter.pendingTask.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.MessageComment;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.RequestCallback;

class DeleteCommentCallback extends RequestCallback<Long> {
    final MessageCommentAdapter adapter;

    DeleteCommentCallback(MessageCommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Long commentId) {
        adapter.getContextActivity().closeProgress();

        // A new MessageComment that carries only the returned id is handed to removeItem.
        MessageComment comment = new MessageComment();
        comment._id = commentId;
        adapter.removeItem(comment);
        adapter.notifyDataSetChanged();
        adapter.pendingTask = null;
    }

    @Override
    public void onFailure(int status, ApiException err, String message) {
        adapter.getContextActivity().closeProgress();
        adapter.pendingTask = null;
    }

    @Override
    public void onCancelled() {
        adapter.pendingTask = null;
    }
}
