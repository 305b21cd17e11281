package com.renrivik;

import com.renrivik.events.Event;
import com.renrivik.events.StickyEvent;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * The application as Robolectric makes it for every test (it picks this class by its name): the
 * real one, on a bus of its own. Robolectric keeps static fields from one test class to the next,
 * so without this each test's application would still hear the events of the ones before it.
 */
public class TestRenriVikApplication extends RenriVikApplication {

    @Override
    public void onCreate() {
        try {
            Field unsticker = StickyEvent.class.getDeclaredField("eventUnsticker");
            unsticker.setAccessible(true);
            Object rules = unsticker.get(null);
            Event.eventBus = new EventBus();
            Event.eventBus.register(rules);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
