/*
 * Sorts questions by _id, highest first, comparing the longs directly, because subtracting them
 * and casting to int could overflow.
 */
package com.ralvevan.android.hzb.entity;

import java.util.Comparator;

final class QuestionIdDescComparator implements Comparator<Question> {
    @Override
    public int compare(Question lhs, Question rhs) {
        if (lhs._id > rhs._id) {
            return -1;
        } else if (lhs._id < rhs._id) {
            return 1;
        } else {
            return 0;
        }
    }
}
