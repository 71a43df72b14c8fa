/*
 * Loads the teacher rankings with GET. It stores the users the reply names, then parses the
 * "rankings" array into TeacherRanking objects in the server's order.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.TeacherRanking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teachers' coin rankings; the ranked teachers are stored through UserDao.
 */
public class RankingRequest extends JsonRequest<List<TeacherRanking>> {

	public RankingRequest(SimpleCallback<List<TeacherRanking>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/ranking";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<TeacherRanking> rankings = new ArrayList<TeacherRanking>();
		JSONArray array = root.optJSONArray("rankings");
		// A missing "rankings" array yields an empty list. The rankings themselves are not written
		// to the database; only their users are.
		for (int i = 0; array != null && i < array.length(); i++) {
			rankings.add(TeacherRanking.fromJSON(array.optJSONObject(i)));
		}
		setResult(rankings);
	}
}
