/*
 * Sorts complaining comments oldest first by the milliseconds of their createAt; equal times give
 * zero.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

final class ComplainingCommentCreateAtComparator implements Comparator<ComplainingComment> {
    @Override
    public int compare(ComplainingComment lhs, ComplainingComment rhs) {
        // The longs are compared directly, because subtracting them and casting to int could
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
