/*
 * Checks whether usage events reach the analytics dispatcher depending on the signed-in hosts.
 * Each test gets a fresh static event bus and a started analytics object, and signs in by setting
 * the hosts and posting a session-created event. On the default hosts, private fields are reached
 * by reflection to swap in a recording dispatcher and to count queued events. On a custom host,
 * the analytics manager must stay null and the deferred queue empty.
 */
package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.atlassian.android.core.analytics.AnalyticsManager;
import com.atlassian.android.core.analytics.IAnalyticsDispatcher;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.events.Event;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Usage events go to the analytics dispatcher on the default hosts and nowhere on a custom host. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatchTest {

    private RenriVikApplication app;
    /**
     * Filled by the dispatcher off the test thread, so every read and write locks on the list
     * itself.
     */
    private final List<String> dispatched = new ArrayList<>();

    @Before
    public void freshBus() {
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // the bus is static and outlives each test's app
        Event.eventBus = new EventBus();
        // Started after the new bus is in place, since the session and analytics events are posted
        // to it.
        app.analytics.start();
    }

    @After
    public void restoreBus() {
        // Destroyed before the default bus is put back, so nothing from this test runs on the
        // shared bus.
        app.analytics.destroy();
        Event.eventBus = EventBus.getDefault();
    }

    /**
     * The hosts must be set before the session event is posted, because the tests expect analytics
     * to react to them when it sees the session.
     */
    private void signedInOn(String connectHost, String boshHost) {
        app.prefs.connectHost().set(connectHost);
        app.prefs.boshHost().set(boshHost);
        new RenriVikSessionCreatedEvent(RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid("1_5@chat.example.test").userId(5).groupId(1).build())
                .sessionType(RenriVikSession.SessionType.CLOUD)
                .build(), "connection-1").post();
    }

    @Test(timeout = 60000)
    public void eventsAreQueuedAndDispatchedOnTheDefaultHosts() throws Exception {
        signedInOn("chat-main.renrivik.com", "likeabosh.renrivik.com");
        AnalyticsManager<?> manager = (AnalyticsManager<?>) field(RenriVikAnalytics.class, "analyticsManager", app.analytics);
        // Replaces the private dispatcher with one that only records event names; it returns null
        // rather than a result.
        field(AnalyticsManager.class, "analyticsDispatcher", manager, new IAnalyticsDispatcher() {
            @Override
            public AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest request) {
                synchronized (dispatched) {
                    for (AnalyticsEvent event : request.events) {
                        dispatched.add(event.name);
                    }
                }
                return null;
            }
        });

        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_SETTINGS_CLICKED).post();
        // Waits until the manager has a context and exactly one stored event, so the flush below
        // cannot race the queued event.
        waitFor("the queued event", () -> manager.getContext() != null && queued(manager) == 1);
        // Forcing a second event triggers the dispatch, so two names arrive: the queued lobby
        // event first, then this one.
        app.analytics.forceTrackEvent("test.flush");

        waitFor("the dispatch", () -> {
            synchronized (dispatched) {
                return dispatched.size() == 2;
            }
        });
        assertEquals(RenriVikAnalyticsEventType.LOBBY_SETTINGS_CLICKED.toString(), dispatched.get(0));
    }

    @Test(timeout = 60000)
    public void nothingIsTrackedOnACustomHost() throws Exception {
        signedInOn("127.0.0.1", "127.0.0.1");
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.LOBBY_SETTINGS_CLICKED).post();
        // The event is handled asynchronously, so the test sleeps before checking that nothing was
        // created or deferred.
        Thread.sleep(500);
        assertNull(field(RenriVikAnalytics.class, "analyticsManager", app.analytics));
        assertEquals(0, ((List<?>) field(RenriVikAnalytics.class, "deferredEventQueue", app.analytics)).size());
    }

    /**
     * Reads the stored event count from the manager's private queue by reflection, since the count
     * is not public.
     */
    private static int queued(AnalyticsManager<?> manager) throws Exception {
        Object queue = field(AnalyticsManager.class, "eventQueue", manager);
        return (Integer) queue.getClass().getMethod("storedEventCount").invoke(queue);
    }

    /**
     * The reading overload; the four-argument one below writes a private field instead.
     */
    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void field(Class<?> type, String name, Object owner, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
