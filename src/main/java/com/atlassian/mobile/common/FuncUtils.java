package com.atlassian.mobile.common;

import android.support.v4.util.Pair;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Utility functions for use with lambdas
 */
public class FuncUtils {

    /**
     * No instances; static helpers only.
     */
    private FuncUtils() {
    }

    /**
     * Given a {@code T} object, ensures that it is not null
     * @param <T> The type specification
     * @return {@code true} if not null
     */
    public static <T> Func1<T,Boolean> ifNull() {
        // The predicate returns true for non-null values. Used as a filter, it keeps non-null
        // items and drops nulls.
        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T e) {
                return e != null;
            }
        };
    }

    /**
     * Zips two {@code Observable<A>} and {@code Observable<B>>} to an {@code Observable<Pair<A, B>>}.
     * @param <A> The 1st reified class holder
     * @param <B> The 2nd reified class holder
     * @return A pair containing the two reified class holder objects
     */
    public static <A, B> Func2<A, B, Pair<A, B>> zipToPair() {
        // Argument order is kept: the first source's item becomes the first element of the pair.
        return new Func2<A, B, Pair<A, B>>() {
            @Override
            public Pair<A, B> call(A a, B b) {
                return new Pair<>(a, b);
            }
        };
    }
}
