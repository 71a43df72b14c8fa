/*
 * Posts the user ids to the chat's members path. On success it stores the related users, then
 * parses the returned chat, saves it and passes it to setResult.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds users to a chat; answers the chat with its new members, stored through SessionDao.
 */
public class AddChatMembersRequest extends JsonRequest<Chat> {

	private final long chatId;
	private final List<Long> userIds;

	public AddChatMembersRequest(long chatId, List<Long> userIds, SimpleCallback<Chat> callback) {
		super(callback);
		this.chatId = chatId;
		this.userIds = userIds;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/chats/" + chatId + "/members";
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		// The whole id list goes in as one param value, not as one entry per id.
		params.put("userIds", userIds);
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		// When the "chat" key is missing, optJSONObject gives null and that null is passed to
		// Chat.fromJSON.
		Chat chat = Chat.fromJSON(root.optJSONObject("chat"));
		SessionDao.insertOrUpdate(chat);
		setResult(chat);
	}
}
