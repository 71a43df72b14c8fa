/*
 * Message id record of the me kind; it adds nothing to MessageId except its constructors.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.h;

import java.util.Calendar;

@h(name = "MessageIdMe")
public class MessageIdMe extends MessageId {
    public MessageIdMe(long messageId, Calendar createAt) {
        super(messageId, createAt);
    }

    public MessageIdMe() {
    }
}
