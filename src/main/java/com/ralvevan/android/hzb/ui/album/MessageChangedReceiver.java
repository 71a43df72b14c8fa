/*
 * Moves one message to the top of the list: it reads the id extra and loads that message through
 * EntityDao. If the message is found, any row already showing it is removed and it is inserted at
 * index 0.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.ui.adapter.MessageListAdapter;

/**
 * A saved message names its id in the broadcast; it is read from the local store and shown at the
 * top of my messages.
 */
class MessageChangedReceiver extends BroadcastReceiver {

  final MeFragment fragment;

  MessageChangedReceiver(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The cast assumes the fragment's adapter is a MessageListAdapter; a null adapter means the
    // list is not built yet, and the broadcast is dropped.
    MessageListAdapter adapter = (MessageListAdapter) fragment.adapter;
    if (adapter == null) {
      return;
    }
    // A missing extra gives -1, which is looked up like any other id; only a non-null result
    // changes the list.
    long messageId = intent.getLongExtra("hzb.activity.extra.message-id", -1);
    Message message = EntityDao.getEntityById(Message.class, messageId);
    if (message != null) {
      // Removed before inserting, so a message already listed is not shown twice.
      adapter.removeItem(message);
      adapter.appendItem(0, message);
      adapter.notifyDataSetChanged();
    }
  }

}
