/*
 * Sorts chats newest first by the milliseconds of each chat's getSortDateTime.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

final class ChatSortDescComparator implements Comparator<Chat> {
    @Override
    public int compare(Chat lhs, Chat rhs) {
        long lt = lhs.getSortDateTime().getTimeInMillis();
        long rt = rhs.getSortDateTime().getTimeInMillis();
        // Returning -1 when lhs is later puts later chats first; for example, 2000 ms sorts before
        // 1000 ms.
        if (lt > rt) {
            return -1;
        } else if (lt < rt) {
            return 1;
        } else {
            return 0;
        }
    }
}
