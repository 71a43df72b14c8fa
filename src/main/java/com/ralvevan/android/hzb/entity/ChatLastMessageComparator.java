package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

/**
 * Later last message first, a chat without one counting by its creation time. Unlike
 * ChatSortDescComparator it loads a stored last message that is not loaded yet.
 */
final class ChatLastMessageComparator implements Comparator<Chat> {
    @Override
    public int compare(Chat lhs, Chat rhs) {
        long lt = lhs.getDisplayCreateAt().getTimeInMillis();
        long rt = rhs.getDisplayCreateAt().getTimeInMillis();
        if (lt > rt) {
            return -1;
        } else if (lt < rt) {
            return 1;
        } else {
            return 0;
        }
    }
}
