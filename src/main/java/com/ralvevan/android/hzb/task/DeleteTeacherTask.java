/*
 * Sends DELETE for a teacher in a class and reports success with a null result. Nothing is stored
 * or removed locally.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.RequestCallback;

import org.json.JSONObject;

/**
 * Removes a teacher (not the head teacher) from a class.
 */
public class DeleteTeacherTask extends JsonRequest<Void> {

	private final long klassId;
	private final long teacherId;

	/**
	 * The callback comes first, then the class id and the teacher id.
	 */
	public DeleteTeacherTask(RequestCallback<Void> callback, long klassId, long teacherId) {
		super(callback);
		this.klassId = klassId;
		this.teacherId = teacherId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.DELETE;
	}

	@Override
	protected String getPath() {
		return "/api/classes/" + klassId + "/teachers/" + teacherId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The reply body is not read; reaching this point is the success.
		setResult(null);
	}
}
