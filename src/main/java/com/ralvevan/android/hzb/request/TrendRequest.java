/*
 * Loads one page of messages for either the "mine" or the "home" feed, chosen by the factory used.
 * Each message is stored through MessageDao. Its id and creation time are then stored as the
 * feed's id entry, a MessageIdHome or a MessageIdMe, depending on the home flag fixed at creation.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.MessageDao;
import com.ralvevan.android.hzb.database.MessageIdDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.MessageIdMe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of messages, newest first; each is stored with its id in the feed's id list.
 */
public class TrendRequest extends JsonRequest<List<Message>> {

	/**
	 * The full path with its query, built once by a factory method; getPath returns it unchanged.
	 */
	private final String path;

	/**
	 * True only for createHomeTrendRequest. It picks which id table each message's entry goes to.
	 */
	private final boolean home;

	/**
	 * Private, so the path and the home flag always come as a matching pair from one of the two
	 * factories.
	 */
	private TrendRequest(String path, boolean home, SimpleCallback<List<Message>> callback) {
		super(callback);
		this.path = path;
		this.home = home;
	}

	/**
	 * My messages older than the message since (-1: the newest), skipping offset of them.
	 */
	public static TrendRequest createMyTrendRequest(long since, int offset, SimpleCallback<List<Message>> callback) {
		// Example: since -1 and offset 0 give /api/messages/mine?since=-1&offset=0.
		return new TrendRequest("/api/messages/mine?since=" + since + "&offset=" + offset, false, callback);
	}

	/**
	 * The messages of my classes (the home feed) older than the message since (-1: the newest),
	 * skipping offset of them.
	 */
	public static TrendRequest createHomeTrendRequest(long since, int offset, SimpleCallback<List<Message>> callback) {
		// Same query shape as the mine feed, on the home path, with home set to true.
		return new TrendRequest("/api/messages/home?since=" + since + "&offset=" + offset, true, callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return path;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The users are stored first, so the messages saved below can find their authors through
		// UserDao.
		RelatedUsers.store(root);
		List<Message> messages = new ArrayList<Message>();
		JSONArray array = root.optJSONArray("messages");
		for (int i = 0; array != null && i < array.length(); i++) {
			Message message = Message.fromJSON(array.optJSONObject(i));
			MessageDao.insertOrUpdate(message);
			// The message row is written before its id entry, and both are written before it joins
			// the result. A reply without "messages" writes nothing and returns an empty list.
			MessageIdDao.insertOrUpdate(home ? new MessageIdHome(message._id, message.createAt)
					: new MessageIdMe(message._id, message.createAt));
			messages.add(message);
		}
		setResult(messages);
	}
}
