/*
 * POSTs to one chat's quit path, deletes the matching Chat row from the local session store, and
 * returns the chat parsed from the reply's "chat" object.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.c.a.c.c.i;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.ColumnNameDef;

import org.json.JSONObject;

/**
 * Quits a chat on the server and drops it from the local store; answers the chat quit.
 */
public class QuitChatTask extends JsonRequest<Chat> {

	private final long chatId;

	/**
	 * The constructor is private; callers get an instance through createQuitRequest.
	 */
	private QuitChatTask(long chatId, SimpleCallback<Chat> callback) {
		super(callback);
		this.chatId = chatId;
	}

	public static QuitChatTask createQuitRequest(long chatId, SimpleCallback<Chat> callback) {
		return new QuitChatTask(chatId, callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/chats/" + chatId + "/quit";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		Chat chat = Chat.fromJSON(root.optJSONObject("chat"));
		// The local delete is keyed on the id inside the server's "chat" object, not on chatId. It
		// runs before setResult, so the callback already sees the row gone.
		SessionDao.delete(Chat.class, i.b(ColumnNameDef.ID, ColumnNameDef.EQUAL, chat._id));
		setResult(chat);
	}
}
