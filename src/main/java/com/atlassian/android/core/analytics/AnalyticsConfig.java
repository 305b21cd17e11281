package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.bcrypt.BcryptHashStore;
import com.atlassian.android.core.analytics.bcrypt.DefaultBcryptHashStore;

import java.util.concurrent.TimeUnit;

/**
 * Configuration for the analytics library.
 * It can be used to configure different values such as the dispatcher settings, url's and hash strategy.
 */
public class AnalyticsConfig {

    /**
     * Once the queue holds at least this many events, a tracked event triggers a dispatch, and a
     * non-forced dispatch sends at most this many.
     */
    private static final int DISPATCH_BATCH_SIZE = 30;
    /**
     * All intervals are in milliseconds and stored as int, so 30 s becomes 30000.
     */
    private static final int DISPATCH_INTERVAL = (int) TimeUnit.SECONDS.toMillis(30);
    /**
     * This is the wait before the first timer run after the dispatch timer starts or restarts.
     */
    private static final int DELAY_INTERVAL = (int) TimeUnit.SECONDS.toMillis(30);
    /**
     * 12 hours is 43,200,000 ms, which still fits in an int before it is widened to the long
     * field.
     */
    private static final int EYEBALL_DELAY = (int) TimeUnit.HOURS.toMillis(12);
    private static final String EVENTS_ENDPOINT = "/analytics/events";
    private static final String API_URL = "https://analytics.example";

    private final int dispatchBatchSize;
    private final int dispatchInterval;
    private final int delayInterval;
    private final String eventsEndPoint;
    private final long eyeballEventDelay;
    private final BcryptHashStore hashStore;
    private final String apiUrl;

    /** 
     * Build a new Analytics configuration.
     * @param builder The builder.
     */
    private AnalyticsConfig(Builder builder) {
        dispatchBatchSize = builder.dispatchBatchSize;
        dispatchInterval = builder.dispatchInterval;
        delayInterval = builder.delayInterval;
        eventsEndPoint = builder.eventsEndPoint;
        apiUrl = builder.apiUrl;
        eyeballEventDelay = builder.eyeballEventDelay;

        // A null store falls back to the default, so getHashStore never returns null, and stop()
        // relies on that when it calls clear().
        if (builder.hashStore == null) {
            hashStore = new DefaultBcryptHashStore();
        } else {
            hashStore = builder.hashStore;
        }
    }

    public int getDispatchBatchSize() {
        return dispatchBatchSize;
    }

    public int getDispatchInterval() {
        return dispatchInterval;
    }

    public int getDelayInterval() {
        return delayInterval;
    }

    public String getEventsEndPoint() {
        return eventsEndPoint;
    }

    public long getEyeballEventDelay() {
        return eyeballEventDelay;
    }

    public BcryptHashStore getHashStore() {
        return hashStore;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Builder for {@link AnalyticsConfig}.
     * <p>
     * Note that there are default values for all attributes.
     */
    public static final class Builder {

        /**
         * Every field starts at its default, so build() with no setters gives the default config.
         * Setters do not validate, so zero or negative intervals pass through, and java.util.Timer
         * rejects a negative delay or a non-positive period when the manager starts its timer.
         */
        private int dispatchBatchSize = DISPATCH_BATCH_SIZE;
        private int dispatchInterval = DISPATCH_INTERVAL;
        private int delayInterval = DELAY_INTERVAL;
        private String eventsEndPoint = EVENTS_ENDPOINT;
        private String apiUrl = API_URL;
        private long eyeballEventDelay = EYEBALL_DELAY;
        /**
         * This is left null on purpose; the config constructor substitutes DefaultBcryptHashStore.
         */
        private BcryptHashStore hashStore;

        /** 
         * Set the dispatch batch size.
         * @param size of the batch. Default is 30.
         * @return this.
         */
        public Builder dispatchBatchSize(int size) {
            this.dispatchBatchSize = size;
            return this;
        }

        /** 
         * Set the dispatch interval.
         * @param dispatchInterval Default is every 30 seconds.
         * @return this.
         */
        public Builder dispatchInterval(int dispatchInterval) {
            this.dispatchInterval = dispatchInterval;
            return this;
        }

        /** 
         * Set the delay interval.
         * @param delayInterval Default is every 30 seconds.
         * @return this.
         */
        public Builder delayInterval(int delayInterval) {
            this.delayInterval = delayInterval;
            return this;
        }

        /** 
         * Set the end point for events.
         * @param endPoint The end point path - e.g. /analytics/:id/events. Default is /analytics/events.
         * @return this.
         */
        public Builder eventsEndPoint(String endPoint) {
            // The path is appended to apiUrl with no separator added, so it should start with "/".
            this.eventsEndPoint = endPoint;
            return this;
        }

        /** 
         * Set the delay between eyeball events in milliseconds.
         * @param eventDelay The delay between eyeball events. Default is 12 hours in milliseconds.
         * @return this.
         */
        public Builder eyeballEventDelay(long eventDelay) {
            this.eyeballEventDelay = eventDelay;
            return this;
        }

        /** 
         * Set the {@link BcryptHashStore}.
         * @param hashStore The hash store. Default is the {@link DefaultBcryptHashStore}.
         * @return this.
         */
        public Builder hashStore(BcryptHashStore hashStore) {
            this.hashStore = hashStore;
            return this;
        }

        /** 
         * Set the API url.
         * @param apiUrl The base url of the analytics service.
         * @return this.
         */
        public Builder apiUrl(String apiUrl) {
            // The path from eventsEndPoint is concatenated onto this value as is.
            this.apiUrl = apiUrl;
            return this;
        }

        /**
         * Build a new {@link AnalyticsConfig} object.
         * @return The config object.
         */
        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
