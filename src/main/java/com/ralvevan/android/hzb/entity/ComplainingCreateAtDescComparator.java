/*
 * Sorts complainings newest first by the milliseconds of their createAt.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

final class ComplainingCreateAtDescComparator implements Comparator<Complaining> {
    @Override
    public int compare(Complaining lhs, Complaining rhs) {
        long lt = lhs.createAt.getTimeInMillis();
        long rt = rhs.createAt.getTimeInMillis();
        // A later lhs returns -1, so 2000 ms sorts ahead of 1000 ms and the order is descending.
        if (lt > rt) {
            return -1;
        } else if (lt < rt) {
            return 1;
        } else {
            return 0;
        }
    }
}
