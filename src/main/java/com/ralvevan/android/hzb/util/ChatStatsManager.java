package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevan.android.hzb.Hzb;

/**
 * Usage counters (publish button taps, chats opened), counted in memory and added to the totals
 * kept in SharedPreferences by flushData().
 */
public class ChatStatsManager {

  private static final String PREFS_NAME = "chat_stats";
  private static final String KEY_MESSAGE_PUBLISH_BUTTON = "messagePublishButton";
  private static final String KEY_CHAT_CONVERSATION = "chatConversation";

  private static ChatStatsManager instance;

  private int messagePublishButton;
  private int chatConversation;

  public static synchronized ChatStatsManager getInstance() {
    if (instance == null) {
      instance = new ChatStatsManager();
    }
    return instance;
  }

  private ChatStatsManager() {
  }

  public synchronized void incMessagePublishButton() {
    messagePublishButton++;
  }

  public synchronized void incChatConversation() {
    chatConversation++;
  }

  public synchronized void flushData() {
    SharedPreferences prefs = Hzb.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    prefs.edit()
            .putInt(KEY_MESSAGE_PUBLISH_BUTTON, prefs.getInt(KEY_MESSAGE_PUBLISH_BUTTON, 0) + messagePublishButton)
            .putInt(KEY_CHAT_CONVERSATION, prefs.getInt(KEY_CHAT_CONVERSATION, 0) + chatConversation)
            .apply();
    messagePublishButton = 0;
    chatConversation = 0;
  }
}
