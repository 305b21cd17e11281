package com.renrivik.events;

import com.atlassian.android.core.logging.Sawyer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class StickyEvent extends Event {

    /**
     * Created when the class loads. Its constructor registers it on the bus, so unstick rules need
     * no separate setup step.
     */
    static EventUnsticker eventUnsticker = new EventUnsticker();

    @Override
    public void post() {
        // The bus keeps this as the latest event of its class, replacing any earlier one, and
        // hands it to later subscribers.
        eventBus.postSticky(this);
    }

    /**
     * Automatically unsticks a sticky event when another event is triggered.
     *
     * @param stickyEventClass The class of StickyEvent to unstick
     * @param triggerEventClass The class of the event that triggers the unsticking
     */
    @SuppressWarnings("unchecked")
    protected static void registerUnstickEvent(Class<? extends StickyEvent> stickyEventClass, Class<? extends Event> triggerEventClass) {
        // Rules are added in subclasses' static initializers, so a rule exists only once that
        // subclass has been loaded.
        eventUnsticker.registerUnstickEvent(stickyEventClass, triggerEventClass);
    }

    /**
     * Unsticks the sticky event associated with the class
     * @param eventClass The class of the sticky event to remove
     */
    public static void unstick(Class<? extends Event> eventClass) {
        eventBus.removeStickyEvent(eventClass);
        Sawyer.i("EventLogger", "Sticky event removed: %s", eventClass);
    }

    /** Unsticks all sticky events. Use with caution. */
    public static void unstickAll() {
        eventBus.removeAllStickyEvents();
        Sawyer.i("EventLogger", "All sticky events removed");
    }

    /**
     * A class that holds the registry of sticky events that need to be unstick'd when another event is triggered
     */
    public static class EventUnsticker {

        private Map<Class<? extends Event>, Collection<Class<? extends Event>>> unstickEventRegistry = new HashMap<Class<? extends Event>, Collection<Class<? extends Event>>>();

        public EventUnsticker() {
            eventBus.register(this);
        }

        /**
         * @param stickyEventClass The event class that should be un"sticked"
         * @param triggerEventClass The event class that triggers the unsticking of the sticky event class
         */
        @SuppressWarnings("unchecked")
        protected void registerUnstickEvent(Class<? extends StickyEvent> stickyEventClass, Class<? extends Event> triggerEventClass) {
            // Each trigger maps to a set, so registering the same pair twice has no extra effect.
            if(unstickEventRegistry.get(triggerEventClass) == null) {
                unstickEventRegistry.put(triggerEventClass, new HashSet<Class<? extends Event>>());
            }

            unstickEventRegistry.get(triggerEventClass).add(stickyEventClass);
        }

        /**
         * The event handler that removes any sticky events associated with the event class passed.
         * @param event The event that has been triggered
         */
        public void onEvent(Event event) {
            // Looked up by exact runtime class, so subclasses of a registered trigger do not
            // unstick anything.
            Collection<Class<? extends Event>> stickyEvents = unstickEventRegistry.get(event.getClass());
            if (stickyEvents != null) {
                for (Class<? extends Event> stickyEventClass : stickyEvents) {
                    // Unsticking is by class, not by instance.
                    unstick(stickyEventClass);
                }
            }
        }
    }
}
