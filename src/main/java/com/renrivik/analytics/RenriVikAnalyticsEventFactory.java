/*
 * Turns typed RenriVik analytics events into AnalyticsEvent objects for the analytics manager.
 * Each builder method starts from the default property map (the client value, plus the session id
 * when known), adds the properties that belong to its event type, and passes the map to the
 * three-argument getEventInstance, which stamps the current time. Performance and message-echo
 * events are both sent under one shared metric event name, with their own type in the key
 * property. All other events use their type's name as the event name.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AnalyticsEventFactory;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RenriVikAnalyticsEventFactory implements AnalyticsEventFactory<RenriVikAnalyticsContext> {

  /**
   * Also used as the analytics subproduct name by RenriVikAnalytics.
   */
  public static final String ANDROID_CLIENT_PROPERTY = "android";
  public static final String UNREADCOUNT_PROPERTY = "unreadCount";
  public static final String SESSION_ID_PROPERTY = "sid";
  public static final String TIME_SINCE_LAUNCH = "time_since_launch";
  public static final String TIME_SINCE_DISCONNECTION = "time_since_disconnection";
  public static final String CLIENT_PROPERTY = "client";
  public static final String PERFORMANCE_KEY = "key";
  public static final String PERFORMANCE_SIZE = "size";
  public static final String PERFORMANCE_PROBES = "probes";
  public static final String PERFORMANCE_IS_ADMIN = "isAdmin";
  public static final String PERFORMANCE_ENVIRONMENT = "environment";
  public static final String FILE_TYPE = "fileType";
  public static final String FILE_UPLOAD_METHOD = "method";
  public static final String CHAT_ID = "chat";

  private static final String PERFORMANCE_METRIC_EVENT_NAME = "browser.metrics.app";

  @Override public AnalyticsEvent getEventInstance(String eventName, RenriVikAnalyticsContext analyticsContext) {
    return getEventInstance(eventName, analyticsContext, getDefaultProperties(analyticsContext));
  }

  /**
   * serverTime is the device clock at build time, in epoch milliseconds.
   */
  public AnalyticsEvent getEventInstance(String eventName, RenriVikAnalyticsContext analyticsContext, Map<String, Object> properties) {
    return new AnalyticsEvent.Builder(analyticsContext)
        .name(eventName)
        .properties(properties)
        .serverTime(System.currentTimeMillis())
        .build();
  }

  public AnalyticsEvent getOpenChatEventInstance(RenriVikAnalyticsOpenChatEvent event, RenriVikAnalyticsContext analyticsContext) {
    Map<String, Object> properties = getDefaultProperties(analyticsContext);
    // Only the two lobby-open types carry an unread count; other open-chat types get just the
    // default properties.
    if (event.eventType == RenriVikAnalyticsEventType.LOBBY_OPEN_OTO
        || event.eventType == RenriVikAnalyticsEventType.LOBBY_OPEN_ROOM) {
      properties.put(UNREADCOUNT_PROPERTY, event.unreadCount);
    }
    return getEventInstance(event.eventType.toString(), analyticsContext, properties);
  }

  public AnalyticsEvent getConnectionEventInstance(RenriVikAnalyticsConnectionEvent event, RenriVikAnalyticsContext analyticsContext) {
    Map<String, Object> properties = getDefaultProperties(analyticsContext);

    // ROOMS_LIST_LOADED gets both durations, RECONNECTED only time since disconnection, CONNECTED
    // only time since launch, and other types none. Nanoseconds are converted to milliseconds and
    // cast to int; for example, 2,500,000,000 ns becomes 2500. Spans longer than Integer.MAX_VALUE
    // milliseconds (about 24.8 days) do not fit in the int.
    if (event.eventType == RenriVikAnalyticsEventType.ROOMS_LIST_LOADED) {
      properties.put(TIME_SINCE_LAUNCH, (int)TimeUnit.NANOSECONDS.toMillis(event.timeSinceLaunch));
      properties.put(TIME_SINCE_DISCONNECTION, (int)TimeUnit.NANOSECONDS.toMillis(event.timeSinceDisconnection));
    } else if (event.eventType == RenriVikAnalyticsEventType.RECONNECTED) {
      properties.put(TIME_SINCE_DISCONNECTION, (int)TimeUnit.NANOSECONDS.toMillis(event.timeSinceDisconnection));
    } else if (event.eventType == RenriVikAnalyticsEventType.CONNECTED) {
      properties.put(TIME_SINCE_LAUNCH, (int)TimeUnit.NANOSECONDS.toMillis(event.timeSinceLaunch));
    }

    return getEventInstance(event.eventType.toString(), analyticsContext, properties);
  }

  public AnalyticsEvent getPerformanceEventInstance(RenriVikAnalyticsPerformanceEvent event, RenriVikAnalyticsContext analyticsContext) {
    Map<String, Object> properties = getDefaultProperties(analyticsContext);
    properties.put(PERFORMANCE_KEY, event.eventType.toString());
    properties.put(PERFORMANCE_SIZE, event.size);

    // probes is converted from nanoseconds to milliseconds only when the event marks it as a time;
    // otherwise it is sent unchanged.
    if (event.isProbeTime) {
      properties.put(PERFORMANCE_PROBES, TimeUnit.NANOSECONDS.toMillis(event.probes));
    } else {
      properties.put(PERFORMANCE_PROBES, event.probes);
    }

    // isAdmin and environment are fixed values on every performance event.
    properties.put(PERFORMANCE_IS_ADMIN, true);
    properties.put(PERFORMANCE_ENVIRONMENT, "production");

    // Extras are added last, so an extra whose key matches a built-in property replaces that
    // property.
    if (event.extras != null && event.extras.size() > 0) {
      properties.putAll(event.extras);
    }

    return getEventInstance(PERFORMANCE_METRIC_EVENT_NAME, analyticsContext, properties);
  }

  public AnalyticsEvent getFileEventInstance(final RenriVikAnalyticsFileEvent fileEvent,
      final RenriVikAnalyticsContext analyticsContext) {
    final Map<String, Object> properties = getDefaultProperties(analyticsContext);
    properties.put(FILE_UPLOAD_METHOD, fileEvent.method);
    properties.put(FILE_TYPE, fileEvent.extension);

    return getEventInstance(fileEvent.eventType.toString(), analyticsContext, properties);
  }

  public AnalyticsEvent getMessageEchoEventInstance(final RenriVikAnalyticsMessageEchoEvent messageEchoEvent,
      final RenriVikAnalyticsContext analyticsContext) {
    final Map<String, Object> properties = getDefaultProperties(analyticsContext);
    // Uses the same metric name and key layout as performance events, with probes sent unconverted
    // and the chat id added.
    properties.put(PERFORMANCE_KEY, messageEchoEvent.eventType.toString());
    properties.put(PERFORMANCE_PROBES, messageEchoEvent.probes);
    properties.put(CHAT_ID, messageEchoEvent.chatId);

    return getEventInstance(PERFORMANCE_METRIC_EVENT_NAME, analyticsContext, properties);
  }

  /**
   * Returns a new mutable map on each call, so each builder can add properties without affecting
   * other events.
   */
  private Map<String, Object> getDefaultProperties(RenriVikAnalyticsContext context) {
    Map<String, Object> properties = new HashMap<>();
    properties.put(CLIENT_PROPERTY, ANDROID_CLIENT_PROPERTY);
    if (context.connectionId != null) {
      properties.put(SESSION_ID_PROPERTY, context.connectionId);
    }
    return properties;
  }
}
