/*
 * Keeps one database handle in static state and passes every static helper's call through to it.
 * getDb is synchronized, so concurrent first calls create only one handle. The handle is opened
 * again whenever Hzb.getContext returns a different context object from the one it was opened
 * with.
 */
package com.ralvevan.android.hzb.database;

import android.content.Context;

import com.ralvevan.android.hzb.Hzb;

import java.util.List;

/**
 * Static access to the local database "hzb.db", opened on first use with the application context.
 * The DAOs extend it.
 */
public class DbFacade {

    private static final String DB_NAME = "hzb.db";

    private static com.c.a.c_2 db;
    private static Context dbContext;

    private static synchronized com.c.a.c_2 getDb() {
        // A new application context (as each Robolectric test makes) opens its own database.
        Context context = Hzb.getContext();
        // Compared by identity, so a distinct context object always reopens, even one that would
        // compare equal.
        if (db == null || dbContext != context) {
            db = com.c.a.c_2.create(context, DB_NAME);
            dbContext = context;
        }
        return db;
    }

    public static <T> List<T> getAll(com.c.a.c.c.f selector) {
        return getDb().findAll(selector);
    }

    public static void delete(Class<?> type, com.c.a.c.c.i where) {
        getDb().delete(type, where);
    }

    /**
     * Null when no row has this id.
     */
    public static <T> T getEntityById(Class<T> type, long id) {
        return getDb().findById(type, id);
    }

    public static void insertOrUpdate(Object entity) {
        getDb().saveOrUpdate(entity);
    }
}
