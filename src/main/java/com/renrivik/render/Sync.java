package com.renrivik.render;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation used to indicate that a method should run synchronously rather than asynchronously.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Sync {
}
