/*
 * Analytics event whose type is always PERF_MESSAGE_ECHO, holding a probe count and the chat id
 * given to the constructor.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsMessageEchoEvent extends RenriVikAnalyticsEvent {

    public final long probes;
    public final String chatId;

    public RenriVikAnalyticsMessageEchoEvent(long probes, String chatId) {
        super(RenriVikAnalyticsEventType.PERF_MESSAGE_ECHO);
        this.probes = probes;
        this.chatId = chatId;
    }
}
