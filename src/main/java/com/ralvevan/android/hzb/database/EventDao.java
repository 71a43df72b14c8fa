/*
 * Finds every stored Message of a class and deletes the rows with the same _id from both feed id
 * tables, one pair of deletes for each message.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ColumnNameDef;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.MessageIdMe;

import java.util.List;

/**
 * The events of a class are the entries its messages hold in the home and "me" feeds
 * (MessageIdHome, MessageIdMe).
 */
public class EventDao extends DbFacade {

    /**
     * Drops the feed entries of the class's stored messages; call it before the messages are
     * removed.
     */
    public static void removeEventByClass(long classId) {
        // This query sees only messages still stored, so if they were removed first it finds
        // nothing and their feed entries remain.
        List<Message> messages = getAll(com.c.a.c.c.f.from(Message.class)
                .where(ColumnNameDef.CLASS_ID, ColumnNameDef.EQUAL, classId));
        for (Message message : messages) {
            // Feed rows share the message's _id, so matching on ID removes only that message's
            // entry; a class with no messages deletes nothing.
            delete(MessageIdHome.class, com.c.a.c.c.i.b(ColumnNameDef.ID, ColumnNameDef.EQUAL, message._id));
            delete(MessageIdMe.class, com.c.a.c.c.i.b(ColumnNameDef.ID, ColumnNameDef.EQUAL, message._id));
        }
    }
}
