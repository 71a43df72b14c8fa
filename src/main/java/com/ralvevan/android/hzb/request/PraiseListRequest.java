/*
 * Fetches my praises with GET and stores the related users. It parses each element of "praises"
 * into the returned list in response order, and the praises themselves are not saved.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.PraiseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The praises I received, newest first; their senders are stored through UserDao.
 */
public class PraiseListRequest extends JsonRequest<List<PraiseInfo>> {

	public PraiseListRequest(SimpleCallback<List<PraiseInfo>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/praises";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<PraiseInfo> praises = new ArrayList<PraiseInfo>();
		JSONArray array = root.optJSONArray("praises");
		// The null check in the condition turns a missing "praises" key into an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			praises.add(PraiseInfo.fromJson(array.optJSONObject(i)));
		}
		setResult(praises);
	}
}
