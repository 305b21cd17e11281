package com.renrivik.util.time;

import java.math.BigDecimal;
import java.util.Locale;

public class EpochTimeUtility {
    public static final int MICROS_IN_A_SEC = 1000000;
    public static final int MICROS_IN_A_MILLI = 1000;

    private EpochTimeUtility() {}

    /**
     * For example, 1500 ms gives 1500000 µs.
     */
    public static long getMicrosEpoch(long millisEpoch) {
        return millisEpoch * MICROS_IN_A_MILLI;
    }

    /**
     * Reads a "seconds.fraction" timestamp: "1400000000.123456" gives 1400000000123456 µs, and a
     * fraction finer than a microsecond is dropped. Throws NumberFormatException for anything else.
     */
    public static long getMicrosEpoch(String secondsEpochWithMicros) {
        return new BigDecimal(secondsEpochWithMicros).movePointRight(6).longValue();
    }

    /**
     * Integer division truncates: 1999 µs gives 1 ms.
     */
    public static long getMillisEpoch(long epochInMicros) {
        return epochInMicros / MICROS_IN_A_MILLI;
    }

    public static long getSecondsEpoch(long epochInMicros) {
        return epochInMicros / MICROS_IN_A_SEC;
    }

    /**
     * Splits the value into whole seconds and the remaining six digits of microseconds.
     */
    public static String getSecondsEpochWithMicros(long microEpoch) {
        long seconds = microEpoch / MICROS_IN_A_SEC;
        long micros = microEpoch - (seconds * MICROS_IN_A_SEC);
        return String.format(Locale.US, "%d.%06d", seconds, micros);
    }

    public static long getSystemTimeInMicrosEpoch() {
        return getMicrosEpoch(System.currentTimeMillis());
    }
}
