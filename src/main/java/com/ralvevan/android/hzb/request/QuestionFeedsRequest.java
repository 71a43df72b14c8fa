/*
 * Fetches the answers to one question with GET and turns the "feeds" array of the reply into
 * QuestionFeed objects. The users the reply names are stored first. The parsed list then becomes
 * the result the callback receives.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.QuestionFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answers (feeds) of a question, oldest first: every user's (userId -1) or one user's.
 */
public class QuestionFeedsRequest extends JsonRequest<List<QuestionFeed>> {

	private final long questionId;
	private final long userId;

	public QuestionFeedsRequest(long questionId, long userId, SimpleCallback<List<QuestionFeed>> callback) {
		super(callback);
		this.questionId = questionId;
		this.userId = userId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		// Both ids go into the URL as they are: questionId 12 and userId -1 give
		// /api/questions/12/feeds?userId=-1.
		return "/api/questions/" + questionId + "/feeds?userId=" + userId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<QuestionFeed> feeds = new ArrayList<QuestionFeed>();
		JSONArray array = root.optJSONArray("feeds");
		// A missing "feeds" array gives an empty list rather than null, and the list keeps the
		// order of the server's array.
		for (int i = 0; array != null && i < array.length(); i++) {
			feeds.add(QuestionFeed.fromJSON(array.optJSONObject(i)));
		}
		setResult(feeds);
	}
}
