/*
 * Extends BaseEntity with a creation calendar and a showCreateAt flag, for subclasses such as
 * QuestionFeed.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Calendar;

public class ShowCreateAtEntity extends BaseEntity {

    @com.c.a.c.a.b(column = "createAt")
    public Calendar createAt;

    @com.c.a.c.a.i
    public boolean showCreateAt;

}
