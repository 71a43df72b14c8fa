/*
 * POSTs a new name for one student and returns the student parsed from the reply's "student"
 * object.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.Student;

import java.util.Map;

import org.json.JSONObject;

/**
 * Renames a student; answers the student as saved.
 */
public class UpdateStudentRequest extends JsonRequest<Student> {

	private final long studentId;
	private final String name;

	public UpdateStudentRequest(long studentId, String name, SimpleCallback<Student> callback) {
		super(callback);
		this.studentId = studentId;
		this.name = name;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/students/" + studentId;
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		// The name is the only form field; the student's id travels in the path.
		params.put("name", name);
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The local store is not updated here. Only the parsed student reaches the callback.
		setResult(Student.fromJSON(root.optJSONObject("student")));
	}
}
