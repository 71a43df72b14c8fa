/*
 * Request that reads the body as a string, parses it in onResult and calls onJsonSuccess only when
 * its "code" is NO_ERROR.
 */
package com.ralvevan.android.hzb.request;

import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.task.ListenerHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest<Result> extends ApiRequest<String, Result> {
	@Override
	protected String parseResponse(com.c.a.e.f response) throws Exception {
		return readResponse(response);
	}

	public JsonRequest(ListenerHolder.Callback<Result> callback) {
		super(callback);
	}

	protected abstract void onJsonSuccess(JSONObject root);

	protected final String readResponse(com.c.a.e.f response) throws Exception {
		return response.readString();
	}

	@Override
	protected void onResult(com.c.a.e.e<String> result) throws ApiException {
		try {
			String resp = result.a;
			com.c.a.g.d.d("RESULT: " + resp);

			JSONObject json = new JSONObject(resp);
			// A body with no "code" field counts as success; e.g. {"code":5} throws
			// ApiException(5, null).
			int code = json.optInt("code", NO_ERROR);
			if (code == NO_ERROR) {
				onJsonSuccess(json);
			} else {
				throw new ApiException(code, null);
			}

		} catch (JSONException e) {
			// A body that is not a JSON object is reported as FATAL_ERROR.
			throw new ApiException(FATAL_ERROR, e);
		}
	}

}
