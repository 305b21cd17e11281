/*
 * Receives analytics events from the app's event bus and forwards them to analytics managers
 * obtained from the provider. A RenriVikSessionCreatedEvent builds the analytics context from the
 * session's group id, user id and connection id. Until that happens, incoming events are queued
 * and then replayed once the context exists. Behind-the-firewall customers get no client-side
 * tracking, and their events are not queued. A separate anonymous manager, with user id "-",
 * handles eyeball events. start() registers with the bus as a sticky subscriber, and destroy()
 * clears managers, queue and context.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.AnalyticsManager;
import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsOpenChatEvent;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.model.RenriVikSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RenriVikAnalytics {
  private final RenriVikApplication app;
  private final AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> analyticsProvider;

  /**
   * Events received before any analytics context exists, kept in arrival order. The queue is
   * drained and cleared when a context is built for a customer who is not behind the firewall.
   */
  private List<RenriVikAnalyticsEvent> deferredEventQueue;

  private final String LOGTAG = getClass().getName();
  private final String PRODUCT_NAME = "RenriVik";
  private final String SUBPRODUCT_NAME = RenriVikAnalyticsEventFactory.ANDROID_CLIENT_PROPERTY;

  private RenriVikAnalyticsContext analyticsContext;
  /**
   * Null until a session supplies a context, and reset whenever the context changes. Both
   * trackEvent overloads silently drop events while it is null.
   */
  private AnalyticsManager<RenriVikAnalyticsContext> analyticsManager = null;
  /**
   * Per-group manager whose context has user id "-". It is created lazily by trackEyeBallEvent or
   * by the first session event, and it is kept across later context changes.
   */
  private AnalyticsManager<RenriVikAnalyticsContext> anonymousManager = null;

  public RenriVikAnalytics(final RenriVikApplication app,
      final AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> analyticsProvider) {
    this.app = app;
    this.analyticsProvider = analyticsProvider;
    this.deferredEventQueue = new ArrayList<>();
  }

  /**
   * Bus callback for each RenriVikAnalyticsEvent; under the EventBus naming convention, the method
   * name asks for delivery on a background thread.
   */
  public void onEventBackgroundThread(RenriVikAnalyticsEvent event) {
    handleAnalyticsEvent(event);
  }

  /**
   * Events without a type are dropped before the firewall and context checks.
   */
  private synchronized void handleAnalyticsEvent(RenriVikAnalyticsEvent event) {
    if (event.eventType == null) {
      return;
    }

    if (this.app.isBehindTheFirewallCustomer()) {
      // do not perform any client side event tracking for bifw customers - intentional no-op here
      return;
    }

    if (this.analyticsContext != null) {
      processAnalyticsEvent(event);
    } else {
      // Analytics context isn't available yet, queue the events locally until it is.
      Sawyer.i(LOGTAG, "Deferring analytics event %s", event.eventType);
      deferredEventQueue.add(event);
    }
  }

  /**
   * Picks the factory method by the event's concrete class. The first matching instanceof wins,
   * which matters only if one event class extends another. Any other subclass is tracked by its
   * type name alone, with no properties.
   */
  private synchronized void processAnalyticsEvent(RenriVikAnalyticsEvent event) {
    if (event instanceof RenriVikAnalyticsOpenChatEvent) {
      final RenriVikAnalyticsOpenChatEvent openChatEvent = (RenriVikAnalyticsOpenChatEvent)event;
      RenriVikAnalyticsContext currentUserAnalyticsContext = this.analyticsContext;
      trackEvent(this.analyticsProvider.getEventFactory().getOpenChatEventInstance(openChatEvent, currentUserAnalyticsContext));
    } else if (event instanceof RenriVikAnalyticsConnectionEvent) {
      final RenriVikAnalyticsConnectionEvent connectionEvent = (RenriVikAnalyticsConnectionEvent)event;
      RenriVikAnalyticsContext currentUserAnalyticsContext = this.analyticsContext;
      trackEvent(this.analyticsProvider.getEventFactory()
          .getConnectionEventInstance(connectionEvent, currentUserAnalyticsContext));
    } else if (event instanceof RenriVikAnalyticsPerformanceEvent) {
      final RenriVikAnalyticsPerformanceEvent performanceEvent = (RenriVikAnalyticsPerformanceEvent)event;
      RenriVikAnalyticsContext currentUserAnalyticsContext = this.analyticsContext;
      trackEvent(this.analyticsProvider.getEventFactory()
          .getPerformanceEventInstance(performanceEvent, currentUserAnalyticsContext));
    } else if (event instanceof RenriVikAnalyticsFileEvent) {
      RenriVikAnalyticsFileEvent fileEvent = (RenriVikAnalyticsFileEvent)event;
      RenriVikAnalyticsContext currentUserAnalyticsContext = this.analyticsContext;
      trackEvent(this.analyticsProvider.getEventFactory().getFileEventInstance(fileEvent, currentUserAnalyticsContext));
    } else if (event instanceof RenriVikAnalyticsMessageEchoEvent) {
      RenriVikAnalyticsMessageEchoEvent fileEvent = (RenriVikAnalyticsMessageEchoEvent)event;
      RenriVikAnalyticsContext currentUserAnalyticsContext = this.analyticsContext;
      trackEvent(
          this.analyticsProvider.getEventFactory().getMessageEchoEventInstance(fileEvent, currentUserAnalyticsContext));
    } else {
      trackEvent(event.eventType.toString());
    }
  }

  /**
   * Creates the anonymous manager on demand from the current session when none exists yet. With no
   * session, no user, or a group id of zero or less, the eyeball event is dropped. Example: group
   * id 42 gives the context group "gid-42".
   */
  public synchronized void trackEyeBallEvent(String eventName) {
    if (this.anonymousManager == null) {
      final RenriVikSession currentSession = this.app.getCurrentSession();
      if (currentSession != null && currentSession.user != null && currentSession.user.groupId > 0) {
        createAnonManager(String.format(Locale.US, "gid-%d", currentSession.user.groupId));
      }
    }
    if (this.anonymousManager != null) {
      this.anonymousManager.trackEyeballEvent(eventName);
    }
  }

  /**
   * Bus callback; because start() registers as sticky, the most recent session event is delivered
   * as soon as registration happens.
   */
  public void onEvent(final RenriVikSessionCreatedEvent sessionCreatedEvent) {
    updateAnalyticsManager(sessionCreatedEvent);
  }

  private synchronized void updateAnalyticsManager(final RenriVikSessionCreatedEvent sessionCreatedEvent) {
    Sawyer.d(LOGTAG, "updateAnalyticsManager: event = %s", sessionCreatedEvent);

    final RenriVikSession currentSession = sessionCreatedEvent.getSession();
    if (currentSession == null || currentSession.user == null) {
      // Without a user there is no valid analytics context to build.
      return;
    }

    // Example: groupId 42 and userId 7 give "gid-42" and "uid-7". Locale.US keeps the digits ASCII
    // whatever the device locale is.
    final String groupId = String.format(Locale.US, "gid-%d", currentSession.user.groupId);
    final String userId = String.format(Locale.US, "uid-%d", currentSession.user.userId);
    final RenriVikAnalyticsContext newAnalyticsContext =
        new RenriVikAnalyticsContext(groupId, userId, "3.31.000",
            sessionCreatedEvent.getConnectionId(), PRODUCT_NAME, SUBPRODUCT_NAME);

    if (newAnalyticsContext.equals(this.analyticsContext)) {
      // Context is unchanged, nothing to update.
      return;
    }

    // On the first session this passes null, because no context has been set yet.
    this.analyticsProvider.unregisterContext(this.analyticsContext);
    this.analyticsContext = newAnalyticsContext;
    // Cleared before the firewall check, so a behind-the-firewall customer ends up with no manager
    // and every trackEvent call becomes a no-op.
    this.analyticsManager = null;

    if (!this.app.isBehindTheFirewallCustomer()) {
      this.analyticsManager = this.analyticsProvider.getAnalyticsManager(this.analyticsContext);

      // Replays queued events in arrival order against the new context. handleAnalyticsEvent never
      // queues events for behind-the-firewall customers, so none need filtering here.
      for (final RenriVikAnalyticsEvent deferredEvent : this.deferredEventQueue) {
        processAnalyticsEvent(deferredEvent);
      }

      this.deferredEventQueue.clear();
    }

    // The anonymous manager keeps the group it was first created with; a later session for another
    // group does not replace it.
    if (this.anonymousManager == null) {
      createAnonManager(groupId);
    }
  }

  /**
   * The anonymous context has no connection id, so events built from it carry no sid property.
   */
  private void createAnonManager(String groupId) {
    final RenriVikAnalyticsContext anonAnalyticsContext =
        new RenriVikAnalyticsContext(groupId, "-", "3.31.000", null, PRODUCT_NAME, SUBPRODUCT_NAME);
    this.anonymousManager = this.analyticsProvider.getAnalyticsManager(anonAnalyticsContext);
  }

  /**
   * The check keeps a repeated start() from registering the same subscriber twice.
   */
  public synchronized void start() {
    if (!Event.eventBus.isRegistered(this)) {
      Event.eventBus.registerSticky(this);
    }
  }

  /**
   * Clears every manager the provider holds, stops bus delivery, and drops queued events and the
   * context. Tracking resumes only after start() and a new session event.
   */
  public synchronized void destroy() {
    this.analyticsProvider.clearAllManagers();
    Event.eventBus.unregister(this);
    this.deferredEventQueue.clear();
    this.analyticsContext = null;
    this.analyticsManager = null;
    this.anonymousManager = null;
  }

  /**
   * Both trackEvent overloads skip silently when no manager exists; this one sends a bare event
   * name.
   */
  private void trackEvent(String event) {
    if (this.analyticsManager != null) {
      Sawyer.d(LOGTAG, "trackEvent() eventName = %s", event);
      this.analyticsManager.trackEvent(event);
    }
    // Intentional no-op - caller should check if behind the firewall
  }

  private void trackEvent(AnalyticsEvent event) {
    if (this.analyticsManager != null && event != null) {
      Sawyer.d(LOGTAG, "trackEvent() event = %s properties = %s", event.name, event.properties);
      this.analyticsManager.trackEvent(event);
    }
    // Intentional no-op - caller should check if behind the firewall
  }

  /**
   * Reads the field once into a local, so the null check and the call see the same manager. Unlike
   * most methods here, the two forceTrackEvent methods are not synchronized.
   */
  public void forceTrackEvent(String event) {
    final AnalyticsManager<RenriVikAnalyticsContext> manager = this.analyticsManager;
    if (manager != null) {
      Sawyer.d(LOGTAG, "forceTrackEvent() eventName = %s", event);
      manager.forceTrackEvent(event);
    }
  }

  public void forceTrackEvent(AnalyticsEvent event) {
    final AnalyticsManager<RenriVikAnalyticsContext> manager = this.analyticsManager;
    if (manager != null && event != null) {
      Sawyer.d(LOGTAG, "forceTrackEvent() event = %s properties = %s", event.name, event.properties);
      manager.forceTrackEvent(event);
    }
  }
}
