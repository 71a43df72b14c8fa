/*
 * A shared helper the list and detail requests call first in onJsonSuccess, so that the users a
 * reply names are stored before the reply's own objects are parsed.
 */
package com.ralvevan.android.hzb.request;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users an answer names (authors, members, commenters) come along under "users"; they are
 * stored through UserDao, where names and icons are looked up. The signed-in account's own row is
 * left to sign-in and UserInfoRequest: it holds what the app keeps of the account (the SMS count the
 * unread counts lower), which a list answered meanwhile would overwrite.
 */
public final class RelatedUsers {

	/**
	 * Only static use: the private constructor keeps it from being instantiated.
	 */
	private RelatedUsers() {
	}

	public static void store(JSONObject root) {
		// A reply without a "users" array stores nothing.
		JSONArray users = root.optJSONArray("users");
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				User user = User.fromJSON(users.optJSONObject(i));
				// Each parsed user's id is compared with the signed-in account's id, and only
				// other users are written.
				if (user._id != AccountManager.getCurrentAccountId()) {
					UserDao.insertOrUpdate(user);
				}
			}
		}
	}
}
