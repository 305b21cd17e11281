/*
 * Carries a parsed StartupIQ as a sticky event, so a handler that registers after the post can
 * still receive the latest instance.
 */
package com.renrivik.events;

import com.renrivik.extensions.StartupIQ;

public class StartupIQReceivedEvent extends StickyEvent {
    private final StartupIQ startupIQ;

    public StartupIQReceivedEvent(StartupIQ startupIQ) {
        this.startupIQ = startupIQ;
    }

    public StartupIQ getStartupIQ() {
        return startupIQ;
    }

    @Override
    public String toString() {
        return "StartupIQReceivedEvent [startupIQ=" + startupIQ + "]";
    }

}
