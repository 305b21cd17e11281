package com.atlassian.mobile.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out int ids from one shared counter, atomically, starting at 1.
 */
public class RequestUtils {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public static int nextId() {
        return NEXT_ID.incrementAndGet();
    }

}
