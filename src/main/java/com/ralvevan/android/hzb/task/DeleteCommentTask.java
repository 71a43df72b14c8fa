/*
 * Sends DELETE for one comment of one message and returns the deleted comment's id. Nothing is
 * changed locally here.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.RequestCallback;

import org.json.JSONObject;

/**
 * Deletes one of my comments of a message; answers the deleted comment's id.
 */
public class DeleteCommentTask extends JsonRequest<Long> {

	private final long messageId;
	private final long commentId;

	public DeleteCommentTask(long messageId, long commentId, RequestCallback<Long> callback) {
		super(callback);
		this.messageId = messageId;
		this.commentId = commentId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.DELETE;
	}

	@Override
	protected String getPath() {
		return "/api/messages/" + messageId + "/comments/" + commentId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// If the reply has no "_id", the requested commentId is returned. For example, comment 42
		// with an empty reply yields 42.
		setResult(root.optLong("_id", commentId));
	}
}
