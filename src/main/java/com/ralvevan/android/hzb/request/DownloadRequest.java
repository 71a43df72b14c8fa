/*
 * Request that saves its response to a file. sendAsync asks the subclass for a target path, stores
 * it and starts the download there. sendSync always throws, so executeSync fails with an
 * ApiException wrapping UnsupportedOperationException.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.d_2;
import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.task.ListenerHolder;

import java.io.File;

public abstract class DownloadRequest<Result> extends ApiRequest<File, Result> {

	private String downloadPath;

	@Override
	protected File parseResponse(com.c.a.e.f response) throws Exception {
		return readResponse(response);
	}

	protected DownloadRequest(ListenerHolder.Callback<Result> callback) {
		super(callback);
	}

	/**
	 * Null until sendAsync has run.
	 */
	public String getDownloadingPath() {
		return downloadPath;
	}

	@Override
	protected com.c.a.e.f sendSync(d_2 protocol, c_2.a_2 method, String url, com.c.a.e.d params) throws com.c.a.d.c {
		throw new UnsupportedOperationException("Download could not be synchronous");
	}

	@Override
	protected com.c.a.e.c<File> sendAsync(d_2 protocol, c_2.a_2 method, String url, com.c.a.e.d params, com.c.a.e.a.d<File> callback) {
		downloadPath = createTargetPath();
		return protocol.download(method, url, downloadPath, params, true, callback);
	}

	/**
	 * Left empty, so a successful download goes straight to onFinished.
	 */
	@Override
	protected void onResult(com.c.a.e.e<File> result) throws ApiException {

	}

	protected abstract String createTargetPath();

	protected final File readResponse(com.c.a.e.f response) throws Exception {
		response.readFile(downloadPath);
		return new File(downloadPath);
	}

}
