package com.c.a.c.c;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the where-clause builder (WhereBuilder) of the obfuscated utility library spelled
 * com.c.a. Conditions are joined with AND; every value becomes a "?" bound by com.c.a.c_2.
 * Operators: = == != &lt;&gt; &lt; &gt; &lt;= &gt;= LIKE, NOT LIKE, IS, IS NOT, IN, NOT IN (IN takes a
 * Collection or an array); a null value with = or != reads IS NULL or IS NOT NULL.
 */
public class i {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private i() {
    }

    public static i b(String columnName, String op, Object value) {
        return new i().and(columnName, op, value);
    }

    public i and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        String o = op.trim().toUpperCase(Locale.US);
        sql.append('"').append(columnName.replace("\"", "\"\"")).append("\" ");
        if (o.equals("IN") || o.equals("NOT IN")) {
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Collection<?>) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int k = 0; k < Array.getLength(value); k++) {
                    values.add(Array.get(value, k));
                }
            } else {
                values.add(value);
            }
            sql.append(o).append(" (");
            for (int k = 0; k < values.size(); k++) {
                sql.append(k == 0 ? "?" : ", ?");
            }
            sql.append(')');
            args.addAll(values);
        } else if (value == null && (o.equals("=") || o.equals("==") || o.equals("IS"))) {
            sql.append("IS NULL");
        } else if (value == null && (o.equals("!=") || o.equals("<>") || o.equals("IS NOT"))) {
            sql.append("IS NOT NULL");
        } else if (o.equals("=") || o.equals("==") || o.equals("!=") || o.equals("<>") || o.equals("<")
                || o.equals(">") || o.equals("<=") || o.equals(">=") || o.equals("LIKE")
                || o.equals("NOT LIKE") || o.equals("IS") || o.equals("IS NOT")) {
            sql.append(o).append(" ?");
            args.add(value);
        } else {
            // The library's where builder also accepts BETWEEN and NOT BETWEEN with a two-value
            // range; this stub accepts neither, and throws IllegalArgumentException for them as
            // for any operator not listed above.
            throw new IllegalArgumentException("Unsupported operator: " + op);
        }
        return this;
    }

    /**
     * The condition with "?" placeholders.
     */
    public String getSql() {
        return sql.toString();
    }

    /**
     * The values for the placeholders, in order.
     */
    public List<Object> getArgs() {
        return args;
    }
}
