/*
 * Fetches one chat's messages with GET and stores the related users. It then parses each array
 * element, saves it and returns the messages in response order.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.ChatMessageDao;
import com.ralvevan.android.hzb.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of a chat, oldest first, kept through ChatMessageDao; reading them clears the
 * chat's unread count on the server.
 */
public class ChatMessagesRequest extends JsonRequest<List<ChatMessage>> {

	private final long chatId;

	public ChatMessagesRequest(long chatId, SimpleCallback<List<ChatMessage>> callback) {
		super(callback);
		this.chatId = chatId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		// chatId is appended as it is: a chat with id 7 requests /api/chats/7/messages.
		return "/api/chats/" + chatId + "/messages";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		JSONArray array = root.optJSONArray("messages");
		// A missing "messages" array ends the loop at once, and an empty list is delivered.
		for (int i = 0; array != null && i < array.length(); i++) {
			ChatMessage message = ChatMessage.fromJSON(array.optJSONObject(i));
			// Each message is saved before it is added, so the result holds only messages whose
			// save call returned.
			ChatMessageDao.insertOrUpdate(message);
			messages.add(message);
		}
		setResult(messages);
	}
}
