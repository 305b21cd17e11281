package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Atlassian Analytics Provider class - this is meant to be used as a singleton when you want each of your activities to be able to use an {@link AnalyticsManager}.
 *
 * @param <T> The type of {@link AnalyticsContext} the managers are keyed by.
 * @param <U> The type of {@link AnalyticsEventFactory} used by the managers.
 */
public class AtlassianAnalyticsProvider<T extends AnalyticsContext, U extends AnalyticsEventFactory<T>> {

    /**
     * There is one manager per context key, so the equals and hashCode of T decide which contexts
     * share a manager. A null context makes the AnalyticsManager constructor throw
     * IllegalArgumentException.
     */
    private final ConcurrentMap<T, AnalyticsManager<T>> managers = new ConcurrentHashMap<>();

    protected final U eventFactory;

    /**
     * Public constructor allows extending to create singletons.
     * @param eventFactory The {@link AnalyticsEventFactory} to be used as the default by the {@link AnalyticsManager}s.
     */
    public AtlassianAnalyticsProvider(U eventFactory) {
        this.eventFactory = eventFactory;
    }

    /**
     * Get an {@link AnalyticsManager} for the given context.
     * @param context The {@link AnalyticsContext} for which you want the {@link AnalyticsManager}
     * @return The instance of {@link AnalyticsManager} that is associated with the given {@link AnalyticsContext}.
     */
    public AnalyticsManager<T> getAnalyticsManager(T context) {
        return getAnalyticsManager(context, null);
    }

    /**
     * Get an {@link AnalyticsManager} for the given context but where the config is not the default one that has been provided by this provider class.
     * @param context The {@link AnalyticsContext} for which you want the {@link AnalyticsManager}
     * @param analyticsConfig Null for the default configuration.
     * @return The instance of {@link AnalyticsManager} that is associated with the given {@link AnalyticsContext}.
     */
    public AnalyticsManager<T> getAnalyticsManager(T context, AnalyticsConfig analyticsConfig) {
        // analyticsConfig only applies when no manager exists yet for this context; an existing
        // manager is returned unchanged.
        AnalyticsManager<T> manager = managers.get(context);
        if (manager == null) {
            if (analyticsConfig != null) {
                manager = new AnalyticsManager<T>(eventFactory, context, null, null, analyticsConfig);
            } else {
                manager = new AnalyticsManager<T>(eventFactory, context);
            }
            AnalyticsManager<T> existing = managers.putIfAbsent(context, manager);
            if (existing != null) {
                manager.stop();
                manager = existing;
            }
        }
        return manager;
    }

    /**
     * Retrieve the default {@link AnalyticsEventFactory} used by the {@link AnalyticsManager}.
     * @return The {@link AnalyticsEventFactory} used.
     */
    public U getEventFactory() {
        return eventFactory;
    }

    /**
     * Unregister and stop a context from being used any more.
     * @param context The context to stop.
     */
    public void unregisterContext(T context) {
        // A null context returns early because ConcurrentHashMap.remove(null) throws
        // NullPointerException.
        if (context == null) {
            return;
        }
        // The manager is removed before it is stopped, so a later getAnalyticsManager for the same
        // context builds a new manager instead of returning a stopped one.
        AnalyticsManager<T> manager = managers.remove(context);
        if (manager != null) {
            manager.stop();
        }
    }

    /**
     * Unregister and stop all the analytics managers, see {@link AtlassianAnalyticsProvider#unregisterContext(AnalyticsContext)}.
     */
    public void clearAllManagers() {
        // Removing entries while iterating keySet is allowed here, because ConcurrentHashMap
        // iterators never throw ConcurrentModificationException.
        for (T context : managers.keySet()) {
            unregisterContext(context);
        }
    }
}
