/*
 * Keeps one manager per context, creating it on first request with the default configuration,
 * dispatcher and thread pool.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsContext;
import com.atlassian.util.Logger;

import java.util.HashMap;

public class AtlassianAnalyticsProvider {

    private final HashMap<AnalyticsContext, AnalyticsManager> _managers = new HashMap<AnalyticsContext, AnalyticsManager>();
    protected Logger _logger;
    protected final AnalyticsEventFactory _eventFactory;

    public AtlassianAnalyticsProvider(AnalyticsEventFactory eventFactory, Logger logger)
    {
        _eventFactory = eventFactory;
        _logger = logger;
    }

    public AnalyticsManager getAnalyticsManager(AnalyticsContext context) {
        synchronized (_managers) {
            // Lookup relies on the context's equals and hashCode. Entries are never removed, so
            // each manager lives as long as the provider does.
            AnalyticsManager ret = _managers.get(context);

            if (ret == null) {
                ret = new AnalyticsManager(_eventFactory, context, _logger);
                _managers.put(context, ret);
            }

            return ret;
        }
    }
}
