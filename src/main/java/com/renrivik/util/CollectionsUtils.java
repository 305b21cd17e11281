package com.renrivik.util;

import java.util.Iterator;

public class CollectionsUtils {

    private CollectionsUtils() {
    }

    /**
     * Counts the elements left in the iterator; the iterator is used up.
     */
    public static int getCountFromIterator(Iterator<?> iterator) {
        int count = 0;
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        return count;
    }
}
