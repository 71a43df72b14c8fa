/*
 * Fetches contacts with GET. For each user in the response it saves the user, records the user's
 * id in the ContactId table and adds the user to the returned list.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.ContactId;
import com.ralvevan.android.hzb.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users I can add to a chat: stored through UserDao, their ids as ContactId.
 */
public class ContactsRequest extends JsonRequest<List<User>> {

	public ContactsRequest(SimpleCallback<List<User>> callback) {
		super(callback);
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.GET;
	}

	@Override
	protected String getPath() {
		return "/api/contacts";
	}

	@Override
	protected void onJsonSuccess(JSONObject root) {
		// Unlike the other list requests, no related users are stored first; the users array is
		// the whole payload.
		List<User> users = new ArrayList<User>();
		JSONArray array = root.optJSONArray("users");
		for (int i = 0; array != null && i < array.length(); i++) {
			User user = User.fromJSON(array.optJSONObject(i));
			UserDao.insertOrUpdate(user);
			// Only _id is set, which matches the id-only tables that EntityIdDao pages through.
			ContactId contactId = new ContactId();
			contactId._id = user._id;
			DbFacade.insertOrUpdate(contactId);
			users.add(user);
		}
		setResult(users);
	}
}
