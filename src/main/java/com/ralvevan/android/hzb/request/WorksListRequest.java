/*
 * Loads the works list with GET. It stores the users the reply names, then writes each parsed work
 * to the database before adding it to the result in the server's order.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.Works;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The works, newest first, each stored as a Works row; their authors are stored through UserDao.
 */
public class WorksListRequest extends JsonRequest<List<Works>> {

	public WorksListRequest(SimpleCallback<List<Works>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/works";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		RelatedUsers.store(root);
		List<Works> works = new ArrayList<Works>();
		JSONArray array = root.optJSONArray("works");
		for (int i = 0; array != null && i < array.length(); i++) {
			Works item = Works.fromJSON(array.optJSONObject(i));
			// Every work is saved before it is returned. A reply without "works" saves nothing and
			// yields an empty list.
			DbFacade.insertOrUpdate(item);
			works.add(item);
		}
		setResult(works);
	}
}
