/*
 * Stand-in for the PDF renderer SDK (not served): a value that may be absent.
 */
package com.pspdfkit.utils;

public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }
}
