/*
 * Stands in for the sign-in this app does not contain: puts the seeded teacher where sign-in
 * leaves the account (AccountManager's preferences, the User row and the teacher's classes in the
 * local database), reading the teacher from the stub server's seed.
 */
package com.ralvevan.android.hzb.server;

import android.content.Context;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.task.KlassListTask;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

public class TestAccount {

    /** The seeded teacher the start signs in: 王老师, teacher of both seeded classes. */
    public static final long TEACHER_ID = 1001;
    public static final String TEACHER_MOBILE = "13800000001";
    public static final String TEACHER_PASSWORD = "123456";

    /**
     * Signs the seeded teacher in: the "account" preferences get the id and the credential, and
     * the teacher's User row, as the server answers it, is stored through UserDao, and the
     * teacher's classes through the app's own class-list request. Starts the stub server if needed.
     */
    public static User signInTeacher(Context context) {
        StubServer.start();
        String credential = TEACHER_MOBILE + ":" + TEACHER_PASSWORD;
        User user;
        try {
            JSONObject answer = new JSONObject(get("/api/users/" + TEACHER_ID, credential));
            user = User.fromJSON(answer.getJSONObject("user"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the seeded teacher from the stub server", e);
        }
        context.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(AccountManager.KEY_ID, user._id)
                .putString(AccountManager.KEY_CREDENTIAL, credential)
                .commit();
        UserDao.insertOrUpdate(user);
        new KlassListTask(null).executeSync();
        return user;
    }

    private static String get(String path, String credential) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + Hzb.getConfig().getHost() + path)
                .openConnection();
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8)));
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
