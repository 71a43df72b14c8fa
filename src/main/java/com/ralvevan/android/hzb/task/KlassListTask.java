/*
 * Loads the current user's classes with GET. Each parsed class is written through KlassDao before
 * it is added to the result in the server's order.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My classes, each stored through KlassDao.
 */
public class KlassListTask extends JsonRequest<List<Klass>> {

	public KlassListTask(SimpleCallback<List<Klass>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/classes";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		List<Klass> klasses = new ArrayList<Klass>();
		JSONArray array = root.optJSONArray("classes");
		for (int i = 0; array != null && i < array.length(); i++) {
			Klass klass = Klass.fromJSON(array.optJSONObject(i));
			// Saved before being returned. A reply without "classes" saves nothing and returns an
			// empty list. Classes no longer listed are not removed here.
			KlassDao.insertOrUpdate(klass);
			klasses.add(klass);
		}
		setResult(klasses);
	}
}
