/*
 * Reads the signed-in account from private SharedPreferences, which are fetched again from the
 * application context on every call, so each read sees the value currently stored. The user lookup
 * passes the stored id to UserDao, and returns null before touching the database when no id is
 * stored.
 */
package com.ralvevan.android.hzb.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;

/**
 * The signed-in account, read from where sign-in leaves it (sign-in itself is not in this app):
 * <ul>
 * <li>SharedPreferences file {@code "account"}: key {@code "id"} (long, the user id) and key
 * {@code "credential"} (String {@code "mobile:password"}, sent as HTTP Basic credential);</li>
 * <li>the User row of that id in the local database, stored with {@code UserDao.insertOrUpdate(user)}.</li>
 * </ul>
 * With no {@code "id"} stored nobody is signed in and getCurrentAccountId() returns -1.
 */
public class AccountManager {

    public static final String PREFS_NAME = "account";
    public static final String KEY_ID = "id";
    public static final String KEY_CREDENTIAL = "credential";

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the preferences file to this app.
        return Hzb.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getCurrentAccountId() {
        // -1 is the "nobody signed in" value that getCurrentAccountUser checks for.
        return getPreferences().getLong(KEY_ID, -1);
    }

    /**
     * The User row of the signed-in account, or null when nobody is signed in.
     */
    public static User getCurrentAccountUser() {
        long id = getCurrentAccountId();
        if (id == -1) {
            return null;
        }
        return UserDao.getUserById(id);
    }

    /**
     * "mobile:password" of the signed-in account, or null when nobody is signed in.
     */
    public static String getCredentialString() {
        // There is no default credential, so callers must handle null.
        return getPreferences().getString(KEY_CREDENTIAL, null);
    }
}
