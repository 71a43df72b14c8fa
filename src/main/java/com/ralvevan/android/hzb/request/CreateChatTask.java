/*
 * Posts a name, plus the icon's JSON string when an icon is given, to the chats path, then saves
 * and returns the created chat.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.image.RemoteImage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Creates a public chat with a name and an uploaded icon; the new chat is stored through
 * SessionDao.
 */
public class CreateChatTask extends JsonRequest<Chat> {

	private final String name;
	private final RemoteImage icon;

	public CreateChatTask(String name, RemoteImage icon, SimpleCallback<Chat> callback) {
		super(callback);
		this.name = name;
		this.icon = icon;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/chats";
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("name", name);
		// The icon is optional: when it is null, only the name is sent.
		if (icon != null) {
			// Sent as JSON text in one param, not as a nested object.
			params.put("icon", icon.toJSONString());
		}
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// Unlike the other chat requests, this response stores no related users.
		Chat chat = Chat.fromJSON(root.optJSONObject("chat"));
		SessionDao.insertOrUpdate(chat);
		setResult(chat);
	}
}
