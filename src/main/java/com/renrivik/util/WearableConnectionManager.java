/*
 * Posts a notification-viewed-on-watch analytics event only when a wearable is found connected.
 * The check first requires Google Play services, then builds a fresh GoogleApiClient into a field.
 * It runs WearCallable on a single background thread shared by all instances, which connects,
 * counts connected nodes and disconnects. The caller blocks until that result is ready.
 */
package com.renrivik.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WearableConnectionManager {
    private final static int CONNECTION_TIME_OUT = 1000;

    private final Context context;
    /**
     * Static, so checks from every instance run one at a time on the same thread.
     */
    private final static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private GoogleApiClient googleApiClient;

    public WearableConnectionManager(final Context context) {
        this.context = context;
    }

    private boolean isWearConnected() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return false;
        }
        return connectAndCheck();
    }

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    private boolean connectAndCheck() {
        // The client must be assigned before the callable is submitted, since WearCallable reads
        // this field on the executor thread.
        initGoogleApiClient();

        final Future<Boolean> future = executorService.submit(new WearCallable());
        try {
            // Blocks the calling thread. An interrupt, or a failure inside the callable, is
            // printed and reported as not connected.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void fireNotificationViewedOnTheWatchEvent() {
        if (isWearConnected()) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.NOTIFICATION_VIEWED_ON_THE_WATCH).post();
        }
    }

    private class WearCallable implements Callable<Boolean> {

        @Override
        public Boolean call() throws Exception {
            // Gives up after CONNECTION_TIME_OUT milliseconds (1000) and returns false when the
            // connection fails.
            ConnectionResult connectionResult = googleApiClient.blockingConnect(CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS);

            if (!connectionResult.isSuccess()) {
                return false;
            }

            final NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

            // Any connected node, even a single one, counts as a connected wearable.
            final boolean isConnected = result.getNodes().size() > 0;

            googleApiClient.disconnect();

            return isConnected;
        }
    }
}
