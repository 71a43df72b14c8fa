/*
 * Fetches a class's members with GET, parses teachers and students together, and rebuilds the
 * class's local student rows from the reply before returning both groups.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.ClassStudentDao;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.entity.TeachersAndStudents;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

import org.json.JSONObject;

/**
 * The teachers (the head teacher as admin, the others as student_admin) and students of a class;
 * the class's stored students are replaced by them.
 */
public class ClassMembersTask extends JsonRequest<TeachersAndStudents> {

	private final long klassId;

	/**
	 * The callback comes first and the class id second, unlike most other requests here.
	 */
	public ClassMembersTask(SimpleCallback<TeachersAndStudents> callback, long klassId) {
		super(callback);
		this.klassId = klassId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/classes/" + klassId + "/members";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		TeachersAndStudents members = TeachersAndStudents.fromJson(root);
		// All stored students of the class are deleted before the reply's students are inserted,
		// so students the server no longer lists disappear. A reply with no students leaves the
		// class with none. Teachers are not stored.
		ClassStudentDao.deleteClassStudents(klassId);
		for (Student student : members.students) {
			ClassStudentDao.insertOrUpdate(student);
		}
		setResult(members);
	}
}
