/*
 * Receives the result of a chat-quit request for MyChatListAdapter and updates the adapter's
 * activity and list to match. Success, failure and cancel each close the progress display and set
 * the adapter's quitRequest back to null.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.SimpleCallback;

class ChatQuitCallback extends SimpleCallback<Chat> {

    final MyChatListAdapter adapter;

    ChatQuitCallback(MyChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Chat chat) {
        adapter.activity.closeProgress();
        // Drops the chat passed to onSuccess before notifying, so the redraw no longer shows it.
        adapter.removeItem(chat);
        adapter.notifyDataSetChanged();
        adapter.quitRequest = null;
    }

    @Override
    public void onFailure(int statusCode, ApiException exception, String message) {
        adapter.activity.closeProgress();
        adapter.activity.handleException(statusCode, exception);
        adapter.quitRequest = null;
    }

    @Override
    public void onCancelled() {
        adapter.activity.closeProgress();
        adapter.quitRequest = null;
    }
}
