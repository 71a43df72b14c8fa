/*
 * Fetches one chat by id with GET, stores the related users first, then parses, saves and returns
 * the chat.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;

import org.json.JSONObject;

/**
 * One chat with its members, stored through SessionDao and UserDao.
 */
public class ChatDetailRequest extends JsonRequest<Chat> {

	private final long chatId;

	public ChatDetailRequest(long chatId, SimpleCallback<Chat> callback) {
		super(callback);
		this.chatId = chatId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/chats/" + chatId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// Users are stored before the chat is saved, in the same order the other chat requests
		// use.
		RelatedUsers.store(root);
		Chat chat = Chat.fromJSON(root.optJSONObject("chat"));
		SessionDao.insertOrUpdate(chat);
		setResult(chat);
	}
}
