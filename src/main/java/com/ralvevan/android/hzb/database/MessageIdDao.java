/*
 * Reads a feed's id table sorted by createAt descending, capped at limit, and returns the row ids
 * in that order.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ColumnNameDef;
import com.ralvevan.android.hzb.entity.MessageId;

import java.util.ArrayList;
import java.util.List;

/**
 * Message id lists of the feeds (MessageIdHome, MessageIdMe).
 */
public class MessageIdDao extends DbFacade {

    /**
     * Ids of the feed, latest createAt first (a topped message's shifted createAt puts it on top),
     * at most limit.
     */
    public static List<Long> getMyIds(Class<? extends MessageId> idClass, int limit) {
        // No offset is applied, so this always gives the first page: with limit 20 and 50 rows,
        // the 20 latest are returned.
        List<MessageId> rows = getAll(com.c.a.c.c.f.from(idClass)
                .orderBy(ColumnNameDef.CREATE_AT, true)
                .limit(limit));
        List<Long> ids = new ArrayList<Long>(rows.size());
        for (MessageId row : rows) {
            ids.add(row._id);
        }
        return ids;
    }
}
