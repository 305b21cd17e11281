/*
 * Marker annotation kept at runtime, which ChatMessageRenderEngine places on its asyncProvider
 * constructor parameter.
 */
package com.renrivik.render;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Async {
}
