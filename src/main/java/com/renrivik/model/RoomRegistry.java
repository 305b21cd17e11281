/*
 * Keeps the known chat rooms in a synchronized map keyed by room JID, in insertion order, mirrored
 * in a LocalStorage that is written out on persist. The map is filled from storage at start,
 * replaced by a disco listing, and then changed by room pushes and room-destroy presences. After
 * each of these changes a RoomsUpdatedEvent is posted, and the cache and disco paths also mark the
 * room list as loaded on the app.
 */
package com.renrivik.model;

import android.util.Log;

import com.renrivik.RenriVikApplication;
import com.renrivik.LocalStorage;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCUser;

public class RoomRegistry {
    private static final String TAG = "RoomRegistry";

    private final RenriVikApplication app;

    private final Map<String, Room> map = Collections.synchronizedMap(new LinkedHashMap<String, Room>());

    private final LocalStorage<Room> roomStorage;

    public RoomRegistry(RenriVikApplication app, LocalStorage<Room> roomStorage) {
        this.app = app;
        this.roomStorage = roomStorage;
    }

    public void restoreFromCache() {
        // Restores only into an empty map; if storage holds two rooms with one JID, the first is
        // kept and the later one dropped. The loaded flag and event are set even when nothing was
        // restored.
        if (roomStorage.getEntryCount() > 0 && map.isEmpty()) {
            for (Room room : roomStorage.getItems()) {
                if (map.containsKey(room.jid)) {
                    map.get(room.jid).setApp(app);
                } else {
                    room.setApp(app);
                    map.put(room.jid, room);
                }
            }
        }
        app.setRoomListAsLoaded();
        app.eventBus.post(new RoomsUpdatedEvent());
    }

    /**
     * Makes map and storage match one disco listing; e.g. map holds a and b, disco lists b and c:
     * b is updated in place, c is created, a is removed, and storage ends with b and c.
     */
    public synchronized void updateFromDisco(DiscoverItems discoItems) {
        Iterator<DiscoverItems.Item> it = discoItems.getItems();
        Set<String> jidsToDelete = new HashSet<String>(map.size());
        Room r;
        // Every known JID starts as a deletion candidate and each listed item removes its own, so
        // what remains are rooms the server no longer lists.
        jidsToDelete.addAll(map.keySet());
        // Storage is emptied first and refilled with each listed room in the loop, so removed
        // rooms are not persisted.
        roomStorage.clearItems();

        while (it.hasNext()) {
            RoomItem item = (RoomItem) it.next();

            jidsToDelete.remove(item.getJid());

            if (map.containsKey(item.getJid())) {
                r = map.get(item.getJid());
                r.updateFromRoomItem(item);
            } else {
                r = Room.createWithRoomItem(app, item);
                map.put(r.jid, r);
            }
            roomStorage.addItem(r);
        }

        for (String jid : jidsToDelete) {
            Log.i(TAG, "Removing room " + jid);
            map.remove(jid);
        }

        roomStorage.persist();
        app.setRoomListAsLoaded();
        app.eventBus.post(new RoomsUpdatedEvent());
    }

    public void clear() {
        map.clear();
    }

    public Collection<Room> getRooms() {
        // Iterating a synchronized map's view needs its lock; the copy lets callers iterate
        // without holding it.
        synchronized (map) {
            return new ArrayList<Room>(map.values());
        }
    }

    public Room get(String bare) {
        return map.get(bare);
    }

    public boolean containsKey(String fromJid) {
        return map.containsKey(fromJid);
    }

    /**
     * Drops the room from storage and map without persisting; the callers persist afterwards.
     */
    protected void remove(String jid) {
        if (containsKey(jid)) {
            roomStorage.removeItem(this.get(jid));
            map.remove(jid);
        }
    }

    public void put(String fromJid, Room room) {
        map.put(fromJid, room);
        roomStorage.addItem(room);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public void handlePresence(Presence pres) {
        MUCUser mucUser = (MUCUser) pres.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser != null) {
            // A MUC user extension carrying a destroy element marks a destroyed room; only a room
            // already registered is removed, persisted and announced.
            if (mucUser.getDestroy() != null) {
                String jid = JIDUtils.bare(pres.getFrom());
                if (containsKey(jid)) {
                    this.remove(jid);
                    roomStorage.persist();
                    app.eventBus.post(new RoomsUpdatedEvent());
                }
            }
        }
    }

    /**
     * Delete items remove the room; other items update the existing room or create and store a new
     * one. Storage is persisted and one event posted after all items, even for an empty push.
     */
    public void handleRoomPush(RoomPushIQ pushIq) {
        for (RoomPushIQ.RoomPushItem pushItem : pushIq.getItems()) {
            if (RoomPushIQ.RoomPushItem.Type.DELETE.equals(pushItem.getType())) {
                this.remove(pushItem.getJid());
            } else {
                Room r;
                if (this.containsKey(pushItem.getJid())) {
                    r = this.get(pushItem.getJid());
                    r.updateFromRoomItem(pushItem.getRoomItem());
                } else {
                    r = Room.createWithRoomItem(app, pushItem.getRoomItem());
                    this.put(r.jid, r);
                }
                roomStorage.addItem(r);
            }
        }
        roomStorage.persist();
        app.eventBus.post(new RoomsUpdatedEvent());
    }

    public void save() {
        roomStorage.persist();
    }
}
