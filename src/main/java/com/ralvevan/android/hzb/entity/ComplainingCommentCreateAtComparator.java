package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

/**
 * Earlier createAt comes first, oldest at top. The explicit branches avoid casting a long
 * difference to int.
 */
final class ComplainingCommentCreateAtComparator implements Comparator<ComplainingComment> {
    @Override
    public int compare(ComplainingComment lhs, ComplainingComment rhs) {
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
