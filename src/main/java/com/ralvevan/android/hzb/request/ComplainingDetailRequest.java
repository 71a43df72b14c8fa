/*
 * Fetches one complaint by id and stores the related users, the complaint and each of its
 * comments. It delivers the complaint as the result and collects the comments in a side list that
 * the caller reads with getComments.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.Complaining;
import com.ralvevan.android.hzb.entity.ComplainingComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One complaint; its comments are stored and kept in getComments(), oldest first.
 */
public class ComplainingDetailRequest extends JsonRequest<Complaining> {

	private final long complainingId;
	/**
	 * Filled only by onJsonSuccess and not cleared there, so it stays empty until a success has
	 * been parsed.
	 */
	private final List<ComplainingComment> comments = new ArrayList<ComplainingComment>();

	public ComplainingDetailRequest(long complainingId, SimpleCallback<Complaining> callback) {
		super(callback);
		this.complainingId = complainingId;
	}

	public List<ComplainingComment> getComments() {
		return comments;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/complaints/" + complainingId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		Complaining complaining = Complaining.fromJSON(root.optJSONObject("complaining"));
		DbFacade.insertOrUpdate(complaining);
		JSONArray array = root.optJSONArray("comments");
		// Comments keep the response order, and a missing "comments" array leaves the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			ComplainingComment comment = ComplainingComment.fromJSON(array.optJSONObject(i));
			DbFacade.insertOrUpdate(comment);
			comments.add(comment);
		}
		// setResult comes last, so the comments are already in getComments when the result is
		// delivered.
		setResult(complaining);
	}
}
