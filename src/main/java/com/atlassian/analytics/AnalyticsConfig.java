/*
 * Holds the immutable settings that the manager and dispatcher read: the batch size, the timer
 * delay and period, and the two URL parts that are joined into the events address. Values are set
 * through the nested Builder, which starts from the class defaults. build() copies them into a new
 * instance, so later changes to the builder do not affect configs already built.
 */
package com.atlassian.analytics;

public class AnalyticsConfig {
    private final static String API_URL = "https://analytics.example";
    private final static String EVENTS_ENDPOINT = "/analytics/events";

    /**
     * Default number of queued events that triggers a dispatch, and the size of each timed batch.
     */
    private final static int DISPATCH_BATCH_SIZE = 30;
    /**
     * These defaults are in milliseconds because the manager passes them to java.util.Timer, so
     * 30000 means 30 seconds before the first timed dispatch and between later ones.
     */
    private final static int DISPATCH_INTERVAL = 30000;
    private final static int DELAY_INTERVAL = 30000;

    private final int _dispatchBatchSize;
    private final int _dispatchInterval;
    private final int _delayInterval;
    private final String _eventsEndPoint;
    private final String _apiUrl;

    private AnalyticsConfig(Builder builder)
    {
        _dispatchBatchSize = builder._dispatchBatchSize;
        _dispatchInterval = builder._dispatchInterval;
        _delayInterval = builder._delayInterval;
        _eventsEndPoint = builder._eventsEndPoint;
        _apiUrl = builder._apiUrl;
    }

    public int getDispatchBatchSize() {
        return _dispatchBatchSize;
    }

    public int getDispatchInterval() {
        return _dispatchInterval;
    }

    public int getDelayInterval() {
        return _delayInterval;
    }

    public String getEventsEndPoint() {
        return _eventsEndPoint;
    }

    public String getApiUrl() {
        return _apiUrl;
    }

    /**
     * Each setter returns the builder for chaining, and no value is checked here. A negative delay
     * or a non-positive interval is only rejected by Timer when the manager schedules it.
     */
    public static final class Builder {
        private String _eventsEndPoint = EVENTS_ENDPOINT;
        private String _apiUrl = API_URL;
        private int _dispatchBatchSize = DISPATCH_BATCH_SIZE;
        private int _dispatchInterval = DISPATCH_INTERVAL;
        private int _delayInterval = DELAY_INTERVAL;

        public Builder dispatchBatchSize(int val)
        {
            _dispatchBatchSize = val;
            return this;
        }

        public Builder dispatchInterval(int val)
        {
            _dispatchInterval = val;
            return this;
        }

        public Builder delayInterval(int val)
        {
            _delayInterval = val;
            return this;
        }

        public Builder eventsEndPoint(String val)
        {
            _eventsEndPoint = val;
            return this;
        }

        public Builder apiUrl(String val)
        {
            _apiUrl = val;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
