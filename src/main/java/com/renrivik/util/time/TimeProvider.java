package com.renrivik.util.time;

/**
 * The clocks the monitors time things with: wall-clock milliseconds and the monotonic nanosecond
 * clock.
 */
public class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getCurrentTimeNanos() {
        return System.nanoTime();
    }
}
