/*
 * Loads the question list with GET. It stores the users the reply names, then writes each parsed
 * question to the database before adding it to the result, in the server's order.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The questions, newest first, each stored as a Question row; askers and answerers are stored
 * through UserDao.
 */
public class QuestionListRequest extends JsonRequest<List<Question>> {

	public QuestionListRequest(SimpleCallback<List<Question>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/questions";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<Question> questions = new ArrayList<Question>();
		JSONArray array = root.optJSONArray("questions");
		for (int i = 0; array != null && i < array.length(); i++) {
			Question question = Question.fromJSON(array.optJSONObject(i));
			// The database write comes before the add, so every returned question has already been
			// saved. A reply without "questions" saves nothing and yields an empty list.
			DbFacade.insertOrUpdate(question);
			questions.add(question);
		}
		setResult(questions);
	}
}
