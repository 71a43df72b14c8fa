/*
 * Fetches one user with GET. It stores the other users the reply names, then stores and returns
 * the user itself.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;

import org.json.JSONObject;

/**
 * One user, stored through UserDao (with the teachers of its ranking).
 */
public class UserInfoRequest extends JsonRequest<User> {

	private final long userId;

	public UserInfoRequest(long userId, SimpleCallback<User> callback) {
		super(callback);
		this.userId = userId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/users/" + userId;
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// RelatedUsers skips the signed-in account. The write on the next lines has no such check,
		// so asking for one's own id does update that row.
		RelatedUsers.store(root);
		User user = User.fromJSON(root.optJSONObject("user"));
		UserDao.insertOrUpdate(user);
		setResult(user);
	}
}
