/*
 * Reloads one message with GET from its participants path. It stores the participants first, then
 * writes the parsed message through MessageDao and returns it.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.MessageDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.RelatedUsers;

import org.json.JSONObject;

/**
 * Reloads a message with its participants; they are stored through UserDao, the message as well.
 */
public class AttendantsTask extends JsonRequest<Message> {

	private final long messageId;

	public AttendantsTask(long messageId, ListenerHolder.Callback<Message> callback) {
		super(callback);
		this.messageId = messageId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/messages/" + messageId + "/participants";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The users come before the message, so its participants can be looked up by id once it is
		// stored.
		RelatedUsers.store(root);
		Message message = Message.fromJSON(root.optJSONObject("message"));
		// The stored row is replaced by the reloaded one before the callback gets the same object.
		MessageDao.insertOrUpdate(message);
		setResult(message);
	}
}
