/*
 * Sends presence-request IQs over the current XMPP connection from a named serial work queue. It
 * remembers which user ids it has already asked for, so each id is requested once per connection.
 * The connection field follows the established and lost events, and a loss also clears the
 * remembered ids so they are asked again after reconnecting. A request for more than 100 ids is
 * replaced by one IQ with no ids, which is what requestAllPresences sends.
 */
package com.renrivik.services;

import com.renrivik.RenriVikConnection;
import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.PresenceIQ;
import com.renrivik.util.ThreadHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PresenceRequestor {
    private final static String WORK_QUEUE_NAME = "PresenceRequestor";

    RenriVikConnection connection;

    // Users whose presence has already been requested; cleared whenever the connection is lost.
    Set<Integer> userIdsWithPendingRequests = new HashSet<Integer>();

    private final ThreadHelper threadHelper;

    public PresenceRequestor(ThreadHelper threadHelper) {
        this.threadHelper = threadHelper;
        // Plain registration, not sticky: a connection established before construction is not seen
        // until the next established event.
        Event.eventBus.register(this);
    }

    public void requestPresencesForUserIds(Integer ...userIds){
        requestPresencesForUserIds(Arrays.asList(userIds));
    }

    public void requestPresencesForUserIds(final Collection<Integer> userIds){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                // too many to try to enumerate
                if(userIds.size()>100){
                    // This path skips the pending-id bookkeeping, so none of these ids are marked
                    // as requested.
                    doRequestAllPresences();
                } else {

                    final RenriVikConnection connection = PresenceRequestor.this.connection;
                    // Without a live connection nothing is sent or recorded, so the ids can be
                    // requested again later.
                    if (connection == null || !connection.isConnected()) {
                        return;
                    }

                    PresenceIQ presenceRequest = new PresenceIQ();

                    Set<Integer> newRequests = new HashSet<Integer>(userIds);
                    // Example: asking for {1,2,3} while 2 is pending sends {1,3}; asking for {1,2}
                    // afterwards sends nothing.
                    newRequests.removeAll(userIdsWithPendingRequests);
                    if (newRequests.isEmpty()) {
                        return;
                    }

                    presenceRequest.addUserIds(newRequests);
                    // All requested ids are recorded; those already pending change nothing in the
                    // set.
                    userIdsWithPendingRequests.addAll(userIds);

                    connection.sendPacket(presenceRequest);
                }
            }
        }, WORK_QUEUE_NAME);
    }


    /**
     * Requests presences for everyone in the domain.
     */
    public void requestAllPresences(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
               doRequestAllPresences();
            }
        }, WORK_QUEUE_NAME);
    }

    private void doRequestAllPresences() {
        final RenriVikConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }

        PresenceIQ iq = new PresenceIQ();
        connection.sendPacket(iq);
    }

    public void onEvent(XMPPConnectionEstablishedEvent event){
        connection = event.getConnection();
    }

    public void onEvent(XMPPConnectionLostEvent event){
        connection = null;
        // Cleared through the queue, so requests queued before it run first, find connection null,
        // and send nothing.
        clearPrivateCollections();
    }

    void clearPrivateCollections(){
        threadHelper.submitSerialWork(new Runnable() {
            @Override
            public void run() {
                userIdsWithPendingRequests.clear();
            }
        }, WORK_QUEUE_NAME);

    }
}
