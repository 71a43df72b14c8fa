/*
 * Request that reads the response body as a string and passes it to the callback unchanged as T,
 * leaving Result to subclasses.
 */
package com.ralvevan.android.hzb.request;

/**
 * 响应体按字符串读取
 * 回调返回的结果类型为Result
 */
public abstract class CallbackRequest<Result> extends ApiRequest<String, Result> {

	@Override
	protected String parseResponse(com.c.a.e.f response) throws Exception {
		return readResponse(response);
	}

	public CallbackRequest(RequestCallback<Result> callback) {
		super(callback);
	}

	protected final String readResponse(com.c.a.e.f response) throws Exception {
		return response.readString();
	}
}
