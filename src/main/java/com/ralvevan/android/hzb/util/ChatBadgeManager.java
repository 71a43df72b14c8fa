package com.ralvevan.android.hzb.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.request.UnreadCountRequest;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unread counts of the signed-in user, read from the server by doUpdate(): per chat message
 * and application counts, the home tab's and the praises' unread, and the cash and SMS the server
 * reports as new. Each update is announced with the local broadcast
 * BaseActivity.ACTION_UNREAD_UPDATED, on which the showing screens call onUnreadUpdated.
 */
public class ChatBadgeManager {

  private static ChatBadgeManager instance;

  private final Map<Long, Integer> chatCounts = new HashMap<Long, Integer>();
  private final Map<Long, Integer> chatApplyCounts = new HashMap<Long, Integer>();
  private int homeCount;
  private int praiseCount;
  // New cash and SMS add up until they are taken (clearCash, getSms).
  private double cash;
  private int sms;

  public static synchronized ChatBadgeManager getInstance() {
    if (instance == null) {
      instance = new ChatBadgeManager();
    }
    return instance;
  }

  private ChatBadgeManager() {
  }

  public void doUpdate() {
    new UnreadCountRequest(updateCallback).execute();
  }

  private final SimpleCallback<JSONObject> updateCallback = new SimpleCallback<JSONObject>() {
    @Override
    public void onSuccess(JSONObject root) {
      synchronized (ChatBadgeManager.this) {
        homeCount = root.optInt("home");
        praiseCount = root.optInt("praise");
        cash += root.optDouble("cash", 0);
        sms += root.optInt("sms");
        chatCounts.clear();
        chatApplyCounts.clear();
        JSONArray chats = root.optJSONArray("chats");
        for (int i = 0; chats != null && i < chats.length(); i++) {
          JSONObject chat = chats.optJSONObject(i);
          chatCounts.put(chat.optLong("chatId"), chat.optInt("count"));
          chatApplyCounts.put(chat.optLong("chatId"), chat.optInt("applyCount"));
        }
      }
      LocalBroadcastManager.getInstance(Hzb.getContext())
              .sendBroadcast(new Intent(BaseActivity.ACTION_UNREAD_UPDATED));
    }
  };

  public synchronized boolean showHomeTabUnread() {
    return homeCount > 0;
  }

  public synchronized boolean showChatUnread() {
    for (int count : chatCounts.values()) {
      if (count > 0) {
        return true;
      }
    }
    for (int count : chatApplyCounts.values()) {
      if (count > 0) {
        return true;
      }
    }
    return false;
  }

  public synchronized boolean showPraiseEmojiUnread() {
    return praiseCount > 0;
  }

  public synchronized double getCash() {
    return cash;
  }

  public synchronized void clearCash() {
    cash = 0;
  }

  /**
   * SMS sent since the last call; they are counted once.
   */
  public synchronized int getSms() {
    int count = sms;
    sms = 0;
    return count;
  }

  public synchronized int getChatCount(long chatId) {
    Integer count = chatCounts.get(chatId);
    return count == null ? 0 : count;
  }

  public synchronized int getChatApplyCount(long chatId) {
    Integer count = chatApplyCounts.get(chatId);
    return count == null ? 0 : count;
  }
}
