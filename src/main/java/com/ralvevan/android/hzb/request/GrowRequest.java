/*
 * Fetches one page of a class's growth data with GET. It stores the raw growData JSON as a
 * GrowJsonData together with minMessageId, and parses the same JSON for the callback.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.entity.GrowData;
import com.ralvevan.android.hzb.entity.GrowJsonData;

import org.json.JSONObject;

/**
 * A page of a class's growth records older than the message minMessageId (-1: the newest); its
 * growData is kept as GrowJsonData against that minMessageId.
 */
public class GrowRequest extends JsonRequest<GrowData> {

	private final long classId;
	private final long minMessageId;

	public GrowRequest(long classId, long minMessageId, SimpleCallback<GrowData> callback) {
		super(callback);
		this.classId = classId;
		this.minMessageId = minMessageId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		// minMessageId goes in the query string: class 3 with -1 requests
		// /api/classes/3/grow?minMessageId=-1.
		return "/api/classes/" + classId + "/grow?minMessageId=" + minMessageId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		JSONObject growData = root.optJSONObject("growData");
		// A missing growData is replaced by an empty object, so both the stored row and the parsed
		// result still get a value.
		if (growData == null) {
			growData = new JSONObject();
		}
		EntityDao.insertOrUpdate(new GrowJsonData(minMessageId, growData.toString()));
		setResult(GrowData.fromJson(growData));
	}
}
