/*
 * Fetches a class's people with GET and parses each element of "people" with
 * PeopleInClass.fromJson. It returns them in response order and saves nothing.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.PeopleInClass;
import com.ralvevan.android.hzb.task.ListenerHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people (teachers and parents) of a class.
 */
public class LoadKlassPeopleTask extends JsonRequest<List<PeopleInClass>> {

	private final long klassId;

	/**
	 * Takes a ListenerHolder.Callback instead of a SimpleCallback, and passes it to the same
	 * JsonRequest constructor.
	 */
	public LoadKlassPeopleTask(long klassId, ListenerHolder.Callback<List<PeopleInClass>> callback) {
		super(callback);
		this.klassId = klassId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/classes/" + klassId + "/people";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		List<PeopleInClass> people = new ArrayList<PeopleInClass>();
		JSONArray array = root.optJSONArray("people");
		// A missing "people" array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			people.add(PeopleInClass.fromJson(array.optJSONObject(i)));
		}
		setResult(people);
	}
}
