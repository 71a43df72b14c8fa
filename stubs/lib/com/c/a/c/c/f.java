package com.c.a.c.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the query selector (Selector) of the obfuscated utility library spelled com.c.a:
 * the rows of one entity class, filtered (see com.c.a.c.c.i), ordered and paged; run by
 * com.c.a.c_2.findAll.
 */
public class f {

    private final Class<?> entityType;
    private i where;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = -1;
    private int offset = 0;

    private f(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static f from(Class<?> entityType) {
        return new f(entityType);
    }

    public f where(String columnName, String op, Object value) {
        where = i.b(columnName, op, value);
        return this;
    }

    public f and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public f orderBy(String columnName, boolean desc) {
        orderBy.add("\"" + columnName.replace("\"", "\"\"") + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public f limit(int limit) {
        this.limit = limit;
        return this;
    }

    public f offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The SELECT statement over the given table; its values are added to args in placeholder order.
     */
    public String toSql(String tableName, List<Object> args) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            args.addAll(where.getArgs());
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int k = 0; k < orderBy.size(); k++) {
                sql.append(k == 0 ? "" : ", ").append(orderBy.get(k));
            }
        }
        if (limit >= 0 || offset > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add((long) limit);
            args.add((long) offset);
        }
        return sql.toString();
    }
}
