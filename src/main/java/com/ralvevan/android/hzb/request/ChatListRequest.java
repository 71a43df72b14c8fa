/*
 * Loads all chats with one GET. For each array element it saves the lastMessage when there is one,
 * then the chat itself, and collects the chats in response order.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.ChatMessageDao;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My chats, latest activity first: members stored first (a chat's name and icon come from them),
 * then each chat through SessionDao and its last message through ChatMessageDao.
 */
public class ChatListRequest extends JsonRequest<List<Chat>> {

	public ChatListRequest(SimpleCallback<List<Chat>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/chats";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<Chat> chats = new ArrayList<Chat>();
		JSONArray array = root.optJSONArray("chats");
		// The null check in the loop condition turns a missing "chats" key into an empty list
		// instead of an exception.
		for (int i = 0; array != null && i < array.length(); i++) {
			Chat chat = Chat.fromJSON(array.optJSONObject(i));
			if (chat.lastMessage != null) {
				// The last message is saved before its chat, so its row already exists when the
				// chat row is written.
				ChatMessageDao.insertOrUpdate(chat.lastMessage);
			}
			SessionDao.insertOrUpdate(chat);
			chats.add(chat);
		}
		setResult(chats);
	}
}
