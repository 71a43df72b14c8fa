package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

/**
 * Later createAt comes first. The explicit branches avoid casting a long difference to int.
 */
final class ComplainingCreateAtDescComparator implements Comparator<Complaining> {
    @Override
    public int compare(Complaining lhs, Complaining rhs) {
        long l1 = lhs.createAt.getTimeInMillis();
        long l2 = rhs.createAt.getTimeInMillis();
        if (l1 > l2) {
            return -1;
        } else if (l1 < l2) {
            return 1;
        } else {
            return 0;
        }
    }
}
