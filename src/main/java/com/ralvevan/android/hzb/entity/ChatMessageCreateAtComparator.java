/*
 * Sorts chat messages oldest first by the milliseconds of each message's createAt; equal times
 * compare as zero.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

final class ChatMessageCreateAtComparator implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        // The two longs are compared directly, because subtracting them and casting to int could
        // overflow.
        long lt = lhs.createAt.getTimeInMillis();
        long rt = rhs.createAt.getTimeInMillis();
        if (lt > rt) {
            return 1;
        } else if (lt < rt) {
            return -1;
        } else {
            return 0;
        }
    }
}
