/*
 * Records a file-related analytics event with a file extension and a method string. The
 * one-argument constructor fills extension with EXTENSION_NONE, and both constructors set method
 * to METHOD_BROWSE.
 */
package com.renrivik.analytics.event;

import com.renrivik.analytics.RenriVikAnalyticsEventType;

public class RenriVikAnalyticsFileEvent extends RenriVikAnalyticsEvent {

    public static final String EXTENSION_NONE = "none";

    public static final String METHOD_BROWSE = "browse";
    public static final String METHOD_DRAG_AND_DROP = "dragndrop";

    public final String extension;
    public final String method;

    public RenriVikAnalyticsFileEvent(RenriVikAnalyticsEventType eventType) {
        this(eventType, EXTENSION_NONE);
    }

    public RenriVikAnalyticsFileEvent(RenriVikAnalyticsEventType eventType, String extension) {
        super(eventType);
        this.extension = extension;
        method = METHOD_BROWSE;
    }

}
