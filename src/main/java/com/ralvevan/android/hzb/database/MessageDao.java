package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ColumnNameDef;
import com.ralvevan.android.hzb.entity.Message;

/**
 * Besides removeMessageByClass, everything it offers comes from DbFacade.
 */
public class MessageDao extends DbFacade {

    /**
     * Drops every stored message (drafts included) of the class.
     */
    public static void removeMessageByClass(long classId) {
        delete(Message.class, com.c.a.c.c.i.b(ColumnNameDef.CLASS_ID, ColumnNameDef.EQUAL, classId));
    }
}
