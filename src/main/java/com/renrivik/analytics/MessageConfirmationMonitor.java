/*
 * Measures how long a sent message takes to be echoed back, keyed by message id, with the send
 * time stored in milliseconds. sentMessage records an id as pending. confirmedMessageSent turns
 * the pending time into an elapsed duration, drops the entry and posts an echo analytics event.
 * messageTimedOut drops an entry without posting. An id must reach confirmedMessageSent while it
 * is still pending.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.util.time.TimeProvider;

import java.util.HashMap;
import java.util.Map;

public class MessageConfirmationMonitor {
    private static final String TAG = MessageConfirmationMonitor.class.getSimpleName();
    private Map<String, Long> unconfirmedMessages = new HashMap<>();
    TimeProvider timeProvider = new TimeProvider();

    public void sentMessage(String messageId) {
        Sawyer.d(TAG, "Message sent (though not confirmed). %s", messageId);
        // Sending the same id again overwrites its earlier timestamp, so the echo time is measured
        // from the latest send.
        unconfirmedMessages.put(messageId, timeProvider.getCurrentTimeMillis());
    }

    public void messageTimedOut(String messageId) {
        Sawyer.d(TAG, "Message timed out... removing: %s", messageId);
        unconfirmedMessages.remove(messageId);
    }

    public void confirmedMessageSent(String messageId, String jid) {
        long currentTime = timeProvider.getCurrentTimeMillis();
        // Precondition: the id must still be in the map, because a missing entry unboxes null and
        // throws before anything is logged or posted.
        long timeForSendToEcho = currentTime - unconfirmedMessages.get(messageId);
        Sawyer.d(TAG, "Confirming message as sent! Total time: %s (millis)", String.valueOf(timeForSendToEcho));
        unconfirmedMessages.remove(messageId);
        RenriVikAnalyticsMessageEchoEvent event = new RenriVikAnalyticsMessageEchoEvent(timeForSendToEcho, jid);
        event.post();

    }

    boolean isWaitingForConfirmation(String messageId) {
        return unconfirmedMessages.containsKey(messageId);
    }
}
