/*
 * Base for message id records that pair a message's _id with its createAt. The no-argument
 * constructor leaves both unset.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;

import java.util.Calendar;

public abstract class MessageId extends BaseEntity {

    @b(column = "createAt")
    public Calendar createAt;

    public MessageId(long messageId, Calendar createAt) {
        this._id = messageId;
        this.createAt = createAt;
    }

    public MessageId() {
    }
}
