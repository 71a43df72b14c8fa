package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

/**
 * Earlier createAt comes first. The explicit branches avoid casting a long difference to int.
 */
final class ChatMessageCreateAtComparator implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        long l1 = lhs.createAt.getTimeInMillis();
        long l2 = rhs.createAt.getTimeInMillis();
        if (l1 > l2) {
            return 1;
        } else if (l1 < l2) {
            return -1;
        } else {
            return 0;
        }
    }
}
