/*
 * Rx error callback that logs the throwable under a fixed tag and message. The format constructor
 * builds the message once at construction.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.functions.Action1;

public class LogErrorAction implements Action1<Throwable> {

    final String tag;
    final String message;

    public LogErrorAction(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public LogErrorAction(String tag, String format, Object... args) {
        this.tag = tag;
        this.message = String.format(format, args);
    }

    @Override
    public void call(Throwable throwable) {
        Sawyer.e(tag, throwable, message);
    }
}
