/*
 * Fetches one question by id with GET, stores its related users and returns the parsed question
 * without saving the question itself.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.Question;

import org.json.JSONObject;

/**
 * One question; its asker and answerers are stored through UserDao.
 */
public class QuestionDetailRequest extends JsonRequest<Question> {

	private final long questionId;

	public QuestionDetailRequest(long questionId, SimpleCallback<Question> callback) {
		super(callback);
		this.questionId = questionId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/questions/" + questionId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		// A missing "question" key passes null to Question.fromJSON.
		setResult(Question.fromJSON(root.optJSONObject("question")));
	}
}
