/*
 * Fetches the unread counts with GET and hands back the reply object unparsed, so callers read its
 * fields themselves.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;

import org.json.JSONObject;

/**
 * The unread counts of the signed-in user: "home", "praise", "cash", "sms" and per chat
 * "chats": [{"chatId", "count", "applyCount"}]. Cash and SMS count what is new since the last read.
 */
public class UnreadCountRequest extends JsonRequest<JSONObject> {

	public UnreadCountRequest(SimpleCallback<JSONObject> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/unread";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The whole root object becomes the result. Nothing is stored locally and nothing is
		// checked here.
		setResult(root);
	}
}
