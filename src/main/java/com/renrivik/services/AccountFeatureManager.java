/*
 * Answers whether account-level features are enabled, using a map of flag names to booleans. The
 * map is replaced wholesale whenever a StartupIQReceivedEvent arrives through the event bus this
 * manager registers with. Until then the map is empty, so every lookup reports false.
 */
package com.renrivik.services;

import com.renrivik.events.Event;
import com.renrivik.events.StartupIQReceivedEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages account level features.
 */
public class AccountFeatureManager {
    public enum AccountFeature {
        VIDEO("video"),
        EDIT("message_editing"),
        CREATE_ROOMS("create_rooms");

        private String value;

        private AccountFeature(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private Map<String, Boolean> features;


    public AccountFeatureManager() {
        Event.eventBus.register(this);
        if (features == null) {
            features = new HashMap<>();
        }
    }

    public boolean hasFeature(AccountFeature feature) {
        Boolean enabled = features.get(feature.toString());
        // A flag missing from the map counts as disabled, and the null check avoids unboxing a
        // null Boolean.
        return enabled != null && enabled;
    }

    public void onEvent(StartupIQReceivedEvent event) {
        features = event.getStartupIQ().getFeatureFlags();
    }

}
