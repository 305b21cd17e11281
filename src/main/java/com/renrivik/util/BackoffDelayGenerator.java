package com.renrivik.util;

/**
 * The BackoffDelayGenerator generates randomized delays that increase exponentially.  Given a set
 * configuration, get next delay will return a value between the following formula:
 * <p/>
 * delay =&gt; Random(currentInterval - randomizationFactor * currentInterval, currentInterval
 * + randomizationFactor * currentInterval)
 * <p/>
 * and multiplies the current interval by multiplier when getNextDelay is called.  The current
 * interval starts at initialInterval and will max out at maxInterval.
 */
public class BackoffDelayGenerator {
    public static final double DEFAULT_RANDOMIZATION_FACTOR = 0.5;
    public static final double DEFAULT_MULTIPLIER = 1.5;

    /**
     * The initial current interval value.
     */
    private final int initialInterval;

    /**
     * The randomization factor to use for creating a range around the current interval. The actual
     * interval range will be determined by randomly multiplying the randomization factor by the
     * current interval. For example, if the randomization factor is 0.5 and the current interval is
     * 240ms, then the random interval chosen from the set of possible delays will be between 120
     * and 360 ms. The default value is DEFAULT_RANDOMIZATION_FACTOR (0.5).
     */
    private final double randomizationFactor;

    /**
     * Current delay interval
     */
    private int currentInterval;

    /**
     * The value to multiply the current interval with for each backOff attempt to compute the next
     * interval.
     */
    private final double multiplier;

    /**
     * The maximum value of the current interval. When the current interval reaches the max interval
     * it is no longer multiplied.
     */
    private final int maxInterval;


    public BackoffDelayGenerator(int initialInterval, int maxInterval) {
        this.initialInterval = initialInterval;
        this.randomizationFactor = DEFAULT_RANDOMIZATION_FACTOR;
        this.multiplier = DEFAULT_MULTIPLIER;
        this.maxInterval = maxInterval;

        reset();
    }

    /**
     * Resets the current interval back to initialInterval.  The next call to getNextDelay will
     * return initialInterval +/- the randomization factor.
     */
    public final void reset() {
        this.currentInterval = this.initialInterval;
    }

    /**
     * The value is picked at random from the range:
     * <pre>
     * [currentInterval - (randomizationFactor * currentInterval),
     *  currentInterval + (randomizationFactor * currentInterval)]
     * </pre>
     *
     * @return the random value based on current interval.
     */
    public int getNextDelay() {
        final int delay = getRandomValueFromInterval(
                                   this.randomizationFactor,
                                   Math.random(),
                                   this.currentInterval);
        incrementCurrentInterval();
        return delay;
    }

    /**
     * Calculates the random interval
     *
     * @param randomizationFactor the randomization factor
     * @param random              0-1 random value
     * @param currentInterval     the current interval
     * @return random value from current interval +/- randomization factor
     */
    static int getRandomValueFromInterval(
            double randomizationFactor, double random, int currentInterval) {
        double delta = randomizationFactor * (double) currentInterval;
        double minInterval = (double) currentInterval - delta;
        double maxInterval = (double) currentInterval + delta;
        /* Get a random value from the range [minInterval, maxInterval].
           The formula used below has a +1 because if the minInterval is 1 and the maxInterval is 3
           then we want a 33% chance for selecting either 1, 2 or 3.
        */
        int randomValue = (int) (minInterval + (random * (maxInterval - minInterval + 1)));
        return randomValue;
    }


    public final int getInitialInterval() {
        return initialInterval;
    }

    public final double getRandomizationFactor() {
        return randomizationFactor;
    }

    /**
     * Gets the current interval.
     *
     * @return the current interval
     */
    public final int getCurrentInterval() {
        return currentInterval;
    }

    public final double getMultiplier() {
        return multiplier;
    }

    public final int getMaxInterval() {
        return maxInterval;
    }


    private void incrementCurrentInterval() {
        // Check for overflow, if overflow is detected set the current interval to the max interval.
        if (currentInterval >= maxInterval / multiplier) {
            currentInterval = maxInterval;
        } else {
            currentInterval *= multiplier;
        }
    }

}
