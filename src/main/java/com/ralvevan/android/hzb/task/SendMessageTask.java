/*
 * Builds the POST /api/messages form from values fixed in the constructor and parses the reply's
 * "message" object as the result. Only fullBackground can change after construction, and only
 * executeSync reads it. Null title, text or images are left out of the form rather than sent
 * empty.
 */
package com.ralvevan.android.hzb.task;

import android.os.Process;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Publishes a message to a class: text, the images already uploaded (a JSON array), type, date,
 * top and SMS flags, and the draft it comes from. The result is the message as published.
 */
public class SendMessageTask extends JsonRequest<Message> {

	private final String title;
	private final long draftId;
	private final int type;
	private final boolean topped;
	private final boolean sendSms;
	private final long classId;
	private final String text;
	private final String imagesJson;
	/**
	 * Sent as messageDate, the message's own time, which may differ from when it is published.
	 */
	private final long messageTime;

	/**
	 * Not final: set by setFullBackground after construction and read only in executeSync.
	 */
	private boolean fullBackground;

	public SendMessageTask(String title, long draftId, int type, boolean topped, boolean sendSms, long classId,
			String text, String imagesJson, long messageTime, SimpleCallback<Message> callback) {
		super(callback);
		this.title = title;
		this.draftId = draftId;
		this.type = type;
		this.topped = topped;
		this.sendSms = sendSms;
		this.classId = classId;
		this.text = text;
		this.imagesJson = imagesJson;
		this.messageTime = messageTime;
	}

	/**
	 * A full-background send runs its synchronous call at background thread priority.
	 */
	public void setFullBackground(boolean fullBackground) {
		this.fullBackground = fullBackground;
	}

	@Override
	public synchronized void executeSync() {
		if (!fullBackground) {
			super.executeSync();
			return;
		}
		// The current thread's id and priority are saved so the finally block can restore them.
		int tid = Process.myTid();
		int priority = Process.getThreadPriority(tid);
		// The one-argument call changes the calling thread, the same one whose id was saved above.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			super.executeSync();
		} finally {
			// Restored in finally because a synchronous failure is thrown out of
			// super.executeSync, which would otherwise leave the thread at background priority.
			Process.setThreadPriority(tid, priority);
		}
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/messages";
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		if (title != null) {
			params.put("title", title);
		}
		// draftId, type, classId and messageDate are always sent; only title, text and images
		// depend on being non-null.
		params.put("draftId", draftId);
		params.put("type", type);
		// Flags go as 1 or 0: topped true with sendSms false sends top=1 and sendsms=0.
		params.put("top", topped ? 1 : 0);
		params.put("sendsms", sendSms ? 1 : 0);
		params.put("classId", classId);
		if (text != null) {
			params.put("text", text);
		}
		if (imagesJson != null) {
			params.put("images", imagesJson);
		}
		params.put("messageDate", messageTime);
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		setResult(Message.fromJSON(root.optJSONObject("message")));
	}
}
