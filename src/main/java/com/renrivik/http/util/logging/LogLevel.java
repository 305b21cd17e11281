package com.renrivik.http.util.logging;

/**
 * Levels go from least to most detail, and each one adds to the one before.
 */
public enum LogLevel {
    /** No logs. */
    NONE,
    /** Logs request and response lines. */
    BASIC,
    /** Logs request and response lines and their respective headers. */
    HEADERS,
    /** Logs request and response lines and their respective headers and arguments. */
    HEADERS_AND_ARGS,
    /**
     * Logs request and response lines and their respective headers, arguments, and bodies (if
     * present).
     */
    FULL;

    /** Returns true if the requests and responses should be logged. */
    public boolean log() {
        // Only NONE turns logging off.
        return this != NONE;
    }
}
