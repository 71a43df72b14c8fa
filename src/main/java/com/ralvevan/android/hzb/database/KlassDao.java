/*
 * Deletes one stored class row by matching its _id; only Klass rows are touched.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ColumnNameDef;
import com.ralvevan.android.hzb.entity.Klass;

public class KlassDao extends DbFacade {

    /**
     * Drops the stored row of this class.
     */
    public static void removeCache(Klass klass) {
        delete(Klass.class, com.c.a.c.c.i.b(ColumnNameDef.ID, ColumnNameDef.EQUAL, klass._id));
    }
}
