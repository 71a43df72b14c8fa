/*
 * Common root for entities keyed by a long _id. Equality and hash depend only on _id and the exact
 * class, and natural ordering sorts by _id descending, so larger ids come first.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.e;
import com.c.a.c.a.f;

import java.io.Serializable;

public abstract class BaseEntity implements ColumnNameDef, Serializable, Comparable<BaseEntity> {

    /**
     * 无效ID
     */
    public static final int INVALID_ID = -1;

    /**
     * 系统唯一标识
     */
    @e(column = ColumnNameDef.ID)
    @f
    public long _id;

    public BaseEntity() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        BaseEntity other = (BaseEntity) obj;
        return (this._id == other._id);
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of _id together, the same way Long.hashCode does.
        return (int) (_id ^ (_id >>> 32));
    }

    @Override
    public int compareTo(BaseEntity another) {
        // For this._id 5 and another._id 9 this returns 1, which places 9 before 5 in a sorted
        // list.
        return this._id > another._id ? -1 : this._id < another._id ? 1 : 0;
    }
}
