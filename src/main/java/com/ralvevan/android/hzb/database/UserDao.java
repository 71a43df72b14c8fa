/*
 * Reads User records by id, builds the contact list from the ids stored under ContactId, and
 * changes a user's coin balance by reading the record, adding to it and writing it back whole.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ContactId;
import com.ralvevan.android.hzb.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends DbFacade {

    public static User getUserById(long userId) {
        return getEntityById(User.class, userId);
    }

    public static List<User> loadContacts() {
        List<Long> idList = EntityIdDao.getIds(ContactId.class, 0L, 200);
        List<User> users = new ArrayList<User>();
        // Each id costs its own lookup, and users come back in the order EntityIdDao returned the
        // ids.
        for (Long id : idList) {
            users.add(getUserById(id));
        }
        return users;
    }

    public static void updateCoin(long userId, int increment) {
        User user = getUserById(userId);
        user.coin += increment;
        insertOrUpdate(user);
    }
}
