/*
 * Posts a new class's name and optional school, then parses the "class" object of the response,
 * saves it and returns it.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.entity.Klass;

import java.util.Map;

import org.json.JSONObject;

/**
 * Creates a class (name and school) with me as its teacher; stored through KlassDao.
 */
public class CreateKlassRequest extends JsonRequest<Klass> {

	private final String name;
	private final String school;

	public CreateKlassRequest(String name, String school, SimpleCallback<Klass> callback) {
		super(callback);
		this.name = name;
		this.school = school;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.POST;
	}

	@Override
	protected String getPath() {
		return "/api/classes";
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("name", name);
		// school is left out entirely when null, not sent as an empty value.
		if (school != null) {
			params.put("school", school);
		}
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		Klass klass = Klass.fromJSON(root.optJSONObject("class"));
		// KlassDao declares no save method of its own, so this is DbFacade's insertOrUpdate.
		KlassDao.insertOrUpdate(klass);
		setResult(klass);
	}
}
