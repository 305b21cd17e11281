/*
 * Produces randomized, growing retry delays. Each getNextDelay call picks a value from a range
 * three times the previous delay, shifted up by the initial interval and capped at the maximum.
 * reset returns to the initial interval.
 */
package com.renrivik.http.util;

import java.util.Random;

public class BackoffDelayGenerator {

    private final int initialInterval;
    private final int maxInterval;
    private int currentInterval;

    private final Random random;

    public BackoffDelayGenerator(int initialInterval, int maxInterval) {
        if (initialInterval <= 0) throw new IllegalArgumentException("initialValue must be positive");

        this.initialInterval = initialInterval;
        this.maxInterval = maxInterval;
        this.reset();

        random = new Random();
    }

    public void reset() {
        currentInterval = initialInterval;
    }

    public int getNextDelay() {
        // Geometric back-off with jitter
        currentInterval = Math.min(maxInterval, (random.nextInt(currentInterval * 3) + initialInterval));
        return currentInterval;
    }

    public int getInitialInterval() {
        return initialInterval;
    }

    public int getCurrentInterval() {
        return currentInterval;
    }

    public int getMaxInterval() {
        return maxInterval;
    }
}
