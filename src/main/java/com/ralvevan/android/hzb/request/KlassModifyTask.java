/*
 * Posts the new name to the class's path and replaces the stored class with the copy the server
 * returns.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.entity.Klass;

import java.util.Map;

import org.json.JSONObject;

/**
 * Renames a class on the server and in the local store.
 */
public class KlassModifyTask extends JsonRequest<Klass> {

	private final long klassId;
	private final String name;

	/**
	 * The callback comes first in this constructor, unlike the other requests here.
	 */
	public KlassModifyTask(SimpleCallback<Klass> callback, long klassId, String name) {
		super(callback);
		this.klassId = klassId;
		this.name = name;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/classes/" + klassId;
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("name", name);
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// The stored row is the server's copy, so any other fields the server returns are written
		// too, not only the name.
		Klass klass = Klass.fromJSON(root.optJSONObject("class"));
		KlassDao.insertOrUpdate(klass);
		setResult(klass);
	}
}
