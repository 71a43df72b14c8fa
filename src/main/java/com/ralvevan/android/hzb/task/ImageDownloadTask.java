/*
 * Downloads the image at url with GET into a new file under StorageUtils.getImageDir(). The base
 * URL depends on whether url is absolute, and the target name combines the current time with the
 * url's file extension.
 */
package com.ralvevan.android.hzb.task;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.request.DownloadRequest;
import com.ralvevan.android.hzb.request.ResultCallback;
import com.ralvevan.android.hzb.util.StorageUtils;

import java.io.File;

/**
 * Saves a remote image into the app's image directory; getDownloadingPath() is the saved file.
 */
public class ImageDownloadTask extends DownloadRequest<Void> {

	private final String url;

	public ImageDownloadTask(String url, ResultCallback<Void> callback) {
		super(callback);
		this.url = url;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	/**
	 * A url without scheme is a path on the resource host.
	 */
	@Override
	protected String getBaseUrl() {
		// Any url starting with "http", including https, is used whole with an empty base. For
		// "img/a.png" the resource host and a slash go in front.
		return url.startsWith("http") ? "" : RESOURCE_BASE_URL + "/";
	}

	@Override
	protected String getPath() {
		return url;
	}

	@Override
	protected String createTargetPath() {
		// Example: for "a/b/photo.png" the name is "photo.png", dot is 5, and the target becomes
		// IMG_ plus the current milliseconds plus ".png". A name without a dot gets ".jpg".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = dot >= 0 ? name.substring(dot) : ".jpg";
		return new File(StorageUtils.getImageDir(), "IMG_" + System.currentTimeMillis() + extension).getAbsolutePath();
	}
}
