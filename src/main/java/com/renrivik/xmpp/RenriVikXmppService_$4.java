/*
 * Background task that holds a RenriVikXmppService_ and passes it to the static access$301 when
 * the executor runs it. Any Throwable raised there goes to the default uncaught exception handler
 * instead of escaping execute.
 */
package com.renrivik.xmpp;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs RenriVikXmppService_.access$301 on the background executor.
 */
class RenriVikXmppService_$4 extends BackgroundExecutor.Task {

    final RenriVikXmppService_ service;

    /**
     * id, delay and serial go straight to BackgroundExecutor.Task: delay is in milliseconds, and
     * tasks that share a non-null serial run one after another.
     */
    RenriVikXmppService_$4(RenriVikXmppService_ service, String id, int delay, String serial) {
        super(id, delay, serial);
        this.service = service;
    }

    @Override
    public void execute() {
        try {
            RenriVikXmppService_.access$301(service);
        } catch (Throwable throwable) {
            // Passing the error to the default handler means it is not silently lost on the
            // executor thread, and that handler decides what happens to the process.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
