/*
 * Groups the image requests as nested classes. The one shown uploads a local file with POST and
 * parses the reply's "image" object into a RemoteImage.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Image requests.
 */
public class ImageTasks {

	/**
	 * Uploads an image file; the result is the image as the resource host serves it. Runs
	 * asynchronously (execute) or on the calling thread (executeSync, then getResult).
	 */
	public static class ImageUploadTask extends JsonRequest<RemoteImage> {

		/**
		 * The local file path, read only when the form is built.
		 */
		private final String path;

		public ImageUploadTask(String path, SimpleCallback<RemoteImage> callback) {
			super(callback);
			this.path = path;
		}

		@Override
		protected c_2.a_2 getMethod() {
			return c_2.a_2.POST;
		}

		@Override
		protected String getPath() {
			return "/api/images";
		}

		@Override
		protected void putParams(Map<String, Object> params) {
			// The path is wrapped in a File when the parameters are built. This class does not
			// check whether the file exists.
			params.put("file", new File(path));
		}

		@Override
		protected void onJsonSuccess(JSONObject root) {
			// The result describes the image as stored on the server, not the local file.
			setResult(RemoteImage.fromJSON(root.optJSONObject("image")));
		}
	}
}
