/*
 * Wraps RenriVikMessage.compareTo in two Comparator classes that also accept nulls. The time
 * comparator puts nulls last, and the reverse comparator negates its result, which reverses the
 * whole order with nulls first.
 */
package com.renrivik.model;

import java.util.Comparator;

/**
 * Utility class for finding and using RenriVikMessage comparators.
 */
public class RenriVikMessageComparators {
    /**
     * A null sorts after any message, and two nulls are equal; non-null pairs use
     * RenriVikMessage.compareTo.
     */
    private static int compareTo(RenriVikMessage lhs, RenriVikMessage rhs) {
        if (lhs != null && rhs != null) {
            return lhs.compareTo(rhs);
        } else if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return 1;
        } else {
            return -1;
        }
    }

    public static class RenriVikMessageTimeComparator implements Comparator<RenriVikMessage> {
        @Override
        public int compare(RenriVikMessage lhs, RenriVikMessage rhs) {
            return compareTo(lhs, rhs);
        }
    }

    public static class RenriVikMessageReverseTimeComparator implements Comparator<RenriVikMessage> {
        @Override
        public int compare(RenriVikMessage lhs, RenriVikMessage rhs) {
            return -compareTo(lhs, rhs);
        }
    }
}
