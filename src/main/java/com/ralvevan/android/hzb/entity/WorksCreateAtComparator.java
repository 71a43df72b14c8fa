/*
 * Sorts Works ascending by createAt milliseconds; equal times give 0, so a stable sort keeps their
 * input order.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

/**
 * Earlier createAt comes first. The explicit branches avoid casting a long difference to int.
 */
final class WorksCreateAtComparator implements Comparator<Works> {
    @Override
    public int compare(Works lhs, Works rhs) {
        // A null createAt on either side throws NullPointerException.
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
