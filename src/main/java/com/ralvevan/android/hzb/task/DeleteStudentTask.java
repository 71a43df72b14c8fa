/*
 * Sends DELETE for a student in a class, then deletes the student's local row and reports success
 * with a null result.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.c.c.i;
import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.ClassStudentDao;
import com.ralvevan.android.hzb.entity.ColumnNameDef;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.RequestCallback;

import org.json.JSONObject;

/**
 * Removes a student from a class on the server and from the local store.
 */
public class DeleteStudentTask extends JsonRequest<Void> {

	private final long studentId;
	private final long klassId;

	public DeleteStudentTask(long studentId, long klassId, RequestCallback<Void> callback) {
		super(callback);
		this.studentId = studentId;
		this.klassId = klassId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.DELETE;
	}

	@Override
	protected String getPath() {
		return "/api/classes/" + klassId + "/students/" + studentId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The local delete matches on the student's id alone; klassId is used only to build the
		// path.
		ClassStudentDao.delete(Student.class, i.b(ColumnNameDef.ID, ColumnNameDef.EQUAL, studentId));
		// With a Void result, a null value marks success for the callback.
		setResult(null);
	}
}
