/*
 * Fetches one message by id with GET and stores the related users. It then parses the "message"
 * object, saves it through MessageDao and returns it.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.MessageDao;
import com.ralvevan.android.hzb.entity.Message;

import org.json.JSONObject;

/**
 * One message with its comments; the message is stored, its users through UserDao.
 */
public class MessageDetailRequest extends JsonRequest<Message> {

	private final long messageId;

	public MessageDetailRequest(long messageId, SimpleCallback<Message> callback) {
		super(callback);
		this.messageId = messageId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/messages/" + messageId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// Users are stored before the message, so they are in place when the message is saved.
		RelatedUsers.store(root);
		Message message = Message.fromJSON(root.optJSONObject("message"));
		MessageDao.insertOrUpdate(message);
		setResult(message);
	}
}
