/*
 * Supplies the Observable transformer that each Smart service composes onto its underlying calls.
 */
package com.renrivik.http.service;

import rx.Observable;

public interface TransformGenerator {
    <T> Observable.Transformer<T, T> getTransform();
}
