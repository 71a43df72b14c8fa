package com.ralvevan.android.hzb.request;

import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users an answer names (authors, members, commenters) come along under "users"; they are
 * stored through UserDao, where names and icons are looked up.
 */
public final class RelatedUsers {

	private RelatedUsers() {
	}

	public static void store(JSONObject root) {
		JSONArray users = root.optJSONArray("users");
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				UserDao.insertOrUpdate(User.fromJSON(users.optJSONObject(i)));
			}
		}
	}
}
