/*
 * Message id record of the home kind; it adds nothing to MessageId except its constructors.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.h;

import java.util.Calendar;

@h(name = "MessageIdHome")
public class MessageIdHome extends MessageId {

    public MessageIdHome(long messageId, Calendar createAt) {
        super(messageId, createAt);
    }

    public MessageIdHome() {
    }
}
