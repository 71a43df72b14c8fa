/*
 * Base for HTTP requests: subclasses supply the method, path and response parsing, and execute
 * builds the headers and body parameters, then sends the request exactly once, either blocking or
 * as an asynchronous task. Base URLs and the X-Version header value are computed once in static
 * initialisers from Hzb configuration and device data. Asynchronous results arrive through
 * DefaultCallback, which sends success to onResult and then onFinished, and failure to
 * notifyFailure. A blocking send goes through handleResponse, which turns a status of 300 or more
 * into an exception and otherwise parses the body and passes it to the same callback.
 */
package com.ralvevan.android.hzb.request;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.c.a.d_2;
import com.c.a.e.b.c_2;
import com.c.a.f.k;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.task.ListenerHolder;
import com.ralvevan.android.hzb.util.AppInfo;
import com.ralvevan.android.hzb.util.JsonUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * T is the parsed response type handed to the callback; Result is the type the ListenerHolder
 * callback receives.
 */
abstract class ApiRequest<T, Result>
		extends ListenerHolder<Result>
		implements ErrorCodes {

	/**
	 * Filled by buildUserAgent, e.g. model "M-P", OS "9", version "1.2.0", code 12 gives
	 * "android;M-P;9;1.2.0;12".
	 */
	private static final String USER_AGENT_FORMAT = "android;%s;%s;%s;%d";
	protected static final String RESOURCE_BASE_URL;

	static {
		String resHost = Hzb.getConfig().getResourceHost();
		// Fixed when the class loads; a subclass only uses it by returning it from getBaseUrl.
		RESOURCE_BASE_URL = "http://" + resHost;
	}

	/**
	 * 基础地址依赖 Hzb 的配置信息，固定生成而不支持动态修改
	 */
	private static final String hostBaseUrl;
	private static final String apiBaseUrl;
	private static final String userAgent;

	static {
		// Read once at class load, so later configuration changes never reach these values.
		String host = Hzb.getConfig().getHost();
		hostBaseUrl = "http://" + host;
		apiBaseUrl = "http://" + host;
		userAgent = buildUserAgent();
	}

	protected boolean useAuth = true;
	/**
	 * execute passes this field to the send, so a subclass must replace it before calling execute.
	 */
	protected com.c.a.e.a.d<T> callback = new DefaultCallback();
	/**
	 * Captured at construction, so a credential stored after the request is created is not sent.
	 */
	protected String credential = AccountManager.getCredentialString();

	/**
	 * Non-null once execute has run; this is what makes a second execute throw.
	 */
	private d_2 protocol;
	/**
	 * Set only by an asynchronous send; while null, every control method below does nothing or
	 * returns false.
	 */
	private com.c.a.e.c<T> activeTask;

	protected ApiRequest(boolean async, ListenerHolder.Callback<Result> callback) {
		super(async, callback);
	}

	protected ApiRequest(ListenerHolder.Callback<Result> callback) {
		this(false, callback);
	}

	private d_2 createProtocol() {
		return new d_2();
	}

	abstract protected c_2.a_2 getMethod();

	abstract T parseResponse(com.c.a.e.f response) throws Exception;

	abstract protected String getPath();

	protected String getBaseUrl() {
		return apiBaseUrl;
	}

	protected String getFullUrl() {
		return getBaseUrl() + getPath();
	}

	/**
	 * Only the header names are passed on, never their values.
	 */
	protected void logHeaders(Map<String, String> headers) {
		com.c.a.g.d.d(headers.keySet().toString());
	}

	/**
	 * Hook to fill body parameters; leaving it empty sends none.
	 */
	protected void putParams(Map<String, Object> params) {

	}

	/**
	 * Called before onFinished; throwing here turns a successful response into a failure
	 * notification.
	 */
	protected void onResult(com.c.a.e.e<T> result) throws ApiException {

	}

	/**
	 * The default ignores exceptionCode and keeps only the server's error code.
	 */
	protected ApiException buildException(int exceptionCode, int errorCode, com.c.a.d.c ex) {
		return new ApiException(errorCode, ex);
	}

	private void handleResponse(com.c.a.e.f response) throws Exception {
		int status = response.getStatusCode();
		// 错误处理
		if (status >= 300) {
			String errBody = response.readString();
			if (errBody == null || errBody.length() <= 0) {
				errBody = response.getReasonPhrase();
			}
			throw new com.c.a.d.c(status, errBody);
		}

		// With no callback, parseResponse is never called and the response is dropped.
		if (callback != null) {
			com.c.a.e.e<T> ret = new com.c.a.e.e<T>(response.getBaseResponse(), parseResponse(response), false);
			callback.onSuccess(ret);
		}
	}

	protected com.c.a.e.d buildRequestParams() {
		com.c.a.e.d params = new com.c.a.e.d();

		// 构造HttpHeaders
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Version", userAgent);

		// NO_WRAP keeps the header value on one line; e.g. credential "u:p" becomes "Basic dTpw".
		if (useAuth && credential != null) {
			String encoded = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
			headers.put("Authorization", "Basic " + encoded);
		}

		logHeaders(headers);
		if (!headers.isEmpty()) {
			for (String key : headers.keySet()) {
				params.addHeader(key, headers.get(key));
			}
		}

		// 构造 HttpParams
		Map<String, Object> reqParams = new HashMap<String, Object>();
		putParams(reqParams);
		if (!reqParams.isEmpty()) {
			Object value;
			for (String key : reqParams.keySet()) {
				value = reqParams.get(key);
				// Scalars are sent as their toString text; any other type, Boolean included,
				// throws UnsupportedOperationException.
				if (value instanceof CharSequence ||
						value instanceof Integer ||
						value instanceof Long ||
						value instanceof Character ||
						value instanceof Double ||
						value instanceof Float) {
					params.addBodyParameter(key, value.toString());
				} else if (value instanceof File) {
					params.addBodyParameter(key, (File) value);
				} else if (value instanceof Collection<?>) {
					// Each element is sent under the same key, so "ids" holding [1, 2] gives ids=1
					// and ids=2.
					for (Object item : ((Collection<?>) value)) {
						params.addBodyParameter(key, item.toString());
					}
				} else {
					throw new UnsupportedOperationException("Unsupport parameter type: " + value.getClass().getName());
				}
			}
		}

		// Each record ends with a trailing "&", e.g. "Params: [a=1&b=2&]".
		if (Hzb.DEBUG) {
			String record;
			record = "Headers: [";
			for (String key : headers.keySet()) {
				record += key + "=" + headers.get(key) + "&";
			}
			com.c.a.g.d.d(record + "]");

			record = "Params: [";
			for (String key : reqParams.keySet()) {
				record += key + "=" + reqParams.get(key) + "&";
			}
			com.c.a.g.d.d(record + "]");
		}

		return params;
	}


	@Override
	public synchronized void executeSync() {
		// Must be set before execute so startTask takes the blocking branch; it is never reset.
		synchronous = true;
		execute();
	}

	@Override
	public synchronized void execute() {
		// Throws even after the first request has finished, so each request needs a new instance.
		if (protocol != null) {
			throw new IllegalStateException("A protocol should not be execute more then ONCE");
		}

		protocol = createProtocol();

		String fullUrl = getFullUrl();
		com.c.a.e.d params = buildRequestParams();
		c_2.a_2 method = getMethod();
		com.c.a.g.d.d(method + ": " + fullUrl);

		startTask(method, fullUrl, params, callback);
	}

	private void startTask(final c_2.a_2 method, final String url, final com.c.a.e.d params, final com.c.a.e.a.d<T> callback) {
		if (synchronous) {
			// Callers of executeSync only ever see an ApiException: one is rethrown as it is, and
			// any other Throwable is wrapped.
			try {
				com.c.a.e.f response = sendSync(protocol, method, url, params);
				handleResponse(response);
			} catch (ApiException e) {
				throw e;
			} catch (Throwable throwable) {
				throw new ApiException(throwable);
			}
		} else {
			// Returns at once; results come back only through callback.
			activeTask = sendAsync(protocol, method, url, params, callback);
		}
	}

	/**
	 * Package-level seam that DownloadRequest overrides along with sendAsync.
	 */
	com.c.a.e.f sendSync(d_2 protocol, c_2.a_2 method, String url, com.c.a.e.d params) throws com.c.a.d.c {
		return protocol.sendSync(method, url, params);
	}

	com.c.a.e.c<T> sendAsync(d_2 protocol, c_2.a_2 method, String url, com.c.a.e.d params, com.c.a.e.a.d<T> callback) {
		return protocol.send(method, url, params, callback);
	}

	/**
	 * Returns this request itself, so the pause, resume and cancel methods below are what the
	 * caller reaches.
	 */
	public k getTaskHandler() {
		return this;
	}

	@Override
	public boolean supportPause() {
		return activeTask != null && activeTask.supportPause();
	}

	@Override
	public boolean supportResume() {
		return activeTask != null && activeTask.supportResume();
	}

	@Override
	public boolean supportCancel() {
		return activeTask != null && activeTask.supportCancel();
	}

	@Override
	public void pause() {
		if (activeTask != null) {
			activeTask.pause();
		}
	}

	@Override
	public void resume() {
		if (activeTask != null) {
			activeTask.resume();
		}
	}

	@Override
	public void cancel() {
		if (activeTask != null) {
			activeTask.cancel();
		}
	}

	@Override
	public boolean isPaused() {
		return activeTask != null && activeTask.isPaused();
	}

	@Override
	public boolean isCancelled() {
		return activeTask != null && activeTask.isCancelled();
	}





	/**
	 * A missing version name falls back to "0.0.0"; the version code is used as it is.
	 */
	private static String buildUserAgent() {
		String model = Build.MANUFACTURER + "-" + Build.MODEL;
		String osVer = Build.VERSION.RELEASE;
		int appVerCode = AppInfo.getVersionCode();
		String appVer = AppInfo.getVersionName();
		if (appVer == null) {
			appVer = "0.0.0";
		}

		return String.format(USER_AGENT_FORMAT, model, osVer, appVer, appVerCode);
	}

	private class DefaultCallback extends com.c.a.e.a.d<T> {

		public DefaultCallback() {
			super(200);
		}

		@Override
		public void onStart() {
			ApiRequest.this.onStart();
		}

		@Override
		public void onCancelled() {
			ApiRequest.this.onCancelled();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			ApiRequest.this.onLoading(total, current, isUploading);
		}

		@Override
		public void onSuccess(com.c.a.e.e<T> responseInfo) {
			// onFinished runs only if onResult completes; any exception becomes an ApiException
			// carrying its custom message.
			try {
				ApiRequest.this.onResult(responseInfo);
				ApiRequest.this.onFinished();

			} catch (Exception e) {
				e.printStackTrace();
				ApiException aExc = e instanceof ApiException ? (ApiException) e : new ApiException(e);
				notifyFailure(aExc.getCustomMessage(), aExc);
			}
		}

		@Override
		public void onFailure(com.c.a.d.c ex, String errMsg) {
			ex.printStackTrace();
			ApiException aExc = null;

			// The message is read as JSON, and a missing "code" gives 0; e.g. {"code":1001} passes
			// 1001 to buildException. An empty or non-JSON message falls back to wrapping ex.
			if (!TextUtils.isEmpty(errMsg)) {
				JSONObject json = JsonUtils.stringToObject(errMsg);
				if (json.length() > 0) {
					int errorCode = json.optInt("code");
					int exceptionCode = ex.getExceptionCode();

					aExc = buildException(exceptionCode, errorCode, ex);
				}
			}

			if (aExc == null) {
				aExc = new ApiException(ex);
			}

			notifyFailure(errMsg, aExc);
		}
	}

}
