/*
 * Posts the complaint text under the "text" param and reports success with a null result, ignoring
 * the response body.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a new complaint.
 */
public class ComplainTask extends JsonRequest<Void> {

	private final String content;

	public ComplainTask(String content, SimpleCallback<Void> callback) {
		super(callback);
		this.content = content;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/complaints";
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		// The content is put as given, null included; nothing is checked here.
		params.put("text", content);
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		setResult(null);
	}
}
