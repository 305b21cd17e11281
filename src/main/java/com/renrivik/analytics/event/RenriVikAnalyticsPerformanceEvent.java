/*
 * Performance analytics event holding probes, size, an optional extras map and an isProbeTime
 * flag. The constructors chain toward the five-argument one: the three-argument form passes null
 * extras and the four-argument form sets isProbeTime to true, so only the full constructor can
 * record false.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

import java.util.Map;

public class RenriVikAnalyticsPerformanceEvent extends RenriVikAnalyticsEvent {

    public static final int SIZE_FIRST_TIME_AUTH = 0x00;
    public static final int SIZE_RE_AUTH = 0x01;

    public final long probes;
    public final long size;
    public final Map<String, Object> extras;
    public final boolean isProbeTime;

    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long probes, long size) {
        this(eventType, probes, size, null);
    }

    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long probes, long size, Map<String, Object> extras) {
        this(eventType, probes, size, true, extras);
    }

    public RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType eventType, long probes, long size, boolean isProbeTime, Map<String, Object> extras) {
        super(eventType);
        this.probes = probes;
        this.size = size;
        this.extras = extras;
        this.isProbeTime = isProbeTime;
    }

}
