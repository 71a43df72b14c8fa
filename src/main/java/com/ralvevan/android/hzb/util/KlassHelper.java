package com.ralvevan.android.hzb.util;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.BaseEntity;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.User;

import java.util.List;

/**
 * Keeps the signed-in user's current class.
 */
public class KlassHelper {

    /**
     * Makes the first class of the list the current one, or none (-1) when the list is empty.
     */
    public static void swicthKlass(List<Klass> klasses) {
        User user = AccountManager.getCurrentAccountUser();
        if (klasses.isEmpty()) {
            user.classId = BaseEntity.INVALID_ID;
            user.className = "";
        } else {
            user.classId = klasses.get(0)._id;
            user.className = klasses.get(0).name;
        }
        UserDao.insertOrUpdate(user);
    }
}
