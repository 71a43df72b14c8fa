/*
 * Pages through an id-only table by building a query ordered by _id descending with a limit and an
 * offset, then copying each row's _id into a new list.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.BaseEntity;
import com.ralvevan.android.hzb.entity.ColumnNameDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Id tables (ContactId, ChatId, ComplainingId, QuestionId*): rows holding only an _id.
 */
public class EntityIdDao extends DbFacade {

    /**
     * Ids of the table, largest (newest) first, skipping offset ids and returning at most limit.
     */
    public static List<Long> getIds(Class<? extends BaseEntity> idClass, long offset, int limit) {
        // With offset 20 and limit 10, this returns the 21st to 30th largest ids, and fewer when
        // the table runs out.
        List<BaseEntity> rows = getAll(com.c.a.c.c.f.from(idClass)
                .orderBy(ColumnNameDef.ID, true)
                .limit(limit)
                .offset((int) offset));
        List<Long> ids = new ArrayList<Long>(rows.size());
        for (BaseEntity row : rows) {
            ids.add(row._id);
        }
        return ids;
    }
}
