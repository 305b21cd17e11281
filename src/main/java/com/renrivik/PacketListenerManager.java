/*
 * Keeps every listener and filter pair handed to it, passes each one to the service when it is
 * added, and replays the whole set onto each newly established connection. The constructor
 * subscribes to the event bus so that reconnect events reach onEvent.
 */
package com.renrivik;

import com.renrivik.events.Event;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

/**
 * Maintains packet filter registry and manages adding/removing them to/from the active connection.
 * Regardless of reconnects, the filters that were requested to be added remain valid.
 */
public class PacketListenerManager
{
    private final RenriVikXmppService api;
    private Map<PacketListener, PacketFilter> registry = new HashMap<>();

    public PacketListenerManager(RenriVikApplication renriVikApplication) {
        api = renriVikApplication.api;
        Event.eventBus.register(this);
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        // A listener already present is ignored, so its first filter stays and the service never
        // receives it twice.
        if (registry.containsKey(listener)) return;
        registry.put(listener, filter);
        api.addPacketListener(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        registry.remove(listener);
        api.removePacketListener(listener);
    }

    /**
     * Adds the listeners to the connection carried by the event, not through the service.
     */
    public void onEvent(XMPPConnectionEstablishedEvent e) {
        for (Map.Entry<PacketListener, PacketFilter> entry : registry.entrySet()) {
            e.getConnection().addPacketListener(entry.getKey(), entry.getValue());
        }
    }
}
