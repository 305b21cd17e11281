/*
 * Keeps the local room list in the Hipstor room table and converts it into Room model objects for
 * callers. A full room list from a disco query replaces the table in one batch, then marks the
 * list loaded, records timing analytics and posts update events. Room pushes apply single deletes
 * or adds item by item. Most reads return rx Observables mapped through RoomDataMapper, while
 * handleRoomPush and generateLocalRoomVersionHash block the calling thread.
 */
package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsConnectionEvent;
import com.renrivik.events.RoomsFullyLoadedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.hipstor.repo.RoomDataRepository;
import com.renrivik.model.Room;
import com.renrivik.model.RoomDataMapper;
import com.renrivik.model.RoomItem;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionHasher;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.packet.DiscoverItems;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RoomRepository {
    private static final String TAG = "RoomRepository";

    private final RenriVikApplication app;
    private final Hipstor cache;
    private final RoomDataRepository roomCache;
    private VersionHasher hasher = new VersionHasher();
    private final PerfAnalyticsMonitor perfMonitor;

    public RoomRepository(RenriVikApplication app, Hipstor cache, PerfAnalyticsMonitor perfMonitor, Scheduler networkNotifyScheduler) {
        this.app = app;
        this.cache = cache;
        this.perfMonitor = perfMonitor;
        this.roomCache = cache.rooms();
    }

    public RoomRepository(RenriVikApplication app, Hipstor cache, PerfAnalyticsMonitor perfMonitor) {
        this(app, cache, perfMonitor, Schedulers.io());
    }

    /**
     * Each disco item is cast to RoomItem, so an item of another type throws ClassCastException
     * while the list is being built, before any clear is requested.
     */
    public synchronized Observable<Boolean> updateFromDisco(DiscoverItems items) {
        int size = items.size();
        List<RoomData> roomDataList = new ArrayList<>(size);
        Iterator<DiscoverItems.Item> iterator = items.getItems();
        while (iterator.hasNext()) {
            DiscoverItems.Item next = iterator.next();
            roomDataList.add(RoomDataMapper.fromDisco((RoomItem) next));
        }

        Observable<Integer> clear = roomCache.clear();
        final Observable<Integer> add = roomCache.add(roomDataList);
        // Clear the cache, then add the new rooms, all in a single batch
        return roomCache.batch(clear.flatMap(new Func1<Integer, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Integer integer) {
                // The count emitted by clear is ignored; the add Observable takes its place, so
                // downstream sees the number of rooms added.
                return add;
            }
        }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                // Runs only when the batch completes without error, so a failed refresh marks
                // nothing as loaded and posts no events.
                Sawyer.v(TAG, "Completed update from disco");
                app.setRoomListAsLoaded();
                trackRoomsListDownloaded();

                new RoomsUpdatedEvent().post();
                new RoomsFullyLoadedEvent().post();
            }
        }).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // An empty disco list adds nothing and yields false; one or more added rooms yield
                // true.
                return integer > 0;
            }
        }));
    }

    public Observable<Boolean> addRaw(List<RoomData> rooms) {
        return roomCache.add(rooms).map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // Emits true for any count, including zero.
                return true;
            }
        });
    }

    private void trackRoomsListDownloaded() {
        // Both durations are in nanoseconds from System.nanoTime. connectTime stays 0 unless a
        // disconnection time above zero was recorded; for example, a disconnection recorded
        // 2,000,000,000 ns ago gives about two seconds.
        long startupTime = System.nanoTime() - perfMonitor.getAppStartTime();
        long connectTime = 0;
        if (perfMonitor.getTimeOfDisconnection() > 0) {
            connectTime = System.nanoTime() - perfMonitor.getTimeOfDisconnection();
        }
        new RenriVikAnalyticsConnectionEvent(RenriVikAnalyticsEventType.ROOMS_LIST_LOADED,
                startupTime, connectTime).post();
    }

    /**
     * Will add or update an existing persisted room
     */
    public Observable<Boolean> put(final Room room) {
        return roomCache.add(RoomDataMapper.toData(room));
    }

    public Observable<Integer> remove(Collection<Integer> ids) {
        // Ids are converted to strings in the collection's iteration order, for example [7, 12]
        // becomes {"7", "12"}, and removed in one call.
        String[] list = new String[ids.size()];
        int index = 0;
        for (Integer i : ids) {
            list[index] = String.valueOf(i);
            index++;
        }
        return roomCache.remove(list);
    }

    public Observable<Integer> remove(Room room) {
        return roomCache.remove(room.id);
    }

    public Observable<Integer> remove(String jid) {
        return roomCache.remove(jid);
    }

    public Observable<Integer> remove(int id) {
        return roomCache.remove(id);
    }

    public Observable<List<Room>> observe() {
        return roomCache.observe().map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<Room> get(String jid) {
        return roomCache.getByJid(JIDUtils.bare(jid)).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<List<Room>> getAll() {
        return roomCache.getAll().map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<List<Room>> get(String[] jids) {
        return roomCache.getByJid(jids).map(RoomDataMapper.MAP_LIST_FROM_DATA);
    }

    public Observable<Room> getById(int roomId) {
        return roomCache.get(String.valueOf(roomId)).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<Room> getByName(String name) {
        return roomCache.getByName(name).map(RoomDataMapper.MAP_FROM_DATA);
    }

    public Observable<Boolean> containsJid(String jid) {
        // Dropping the resource part lets a full JID with a resource match the stored bare room
        // JID.
        return get(JIDUtils.bare(jid)).map(new Func1<Room, Boolean>() {
            @Override
            public Boolean call(Room room) {
                return room != null;
            }
        });
    }

    public void handleRoomPush(RoomPushIQ roomPush) {
        for (RoomPushIQ.RoomPushItem item : roomPush.getItems()) {
            if (RoomPushIQ.RoomPushItem.Type.DELETE.equals(item.getType())) {
                // Each change blocks until applied before the next item, so later items in the
                // same push see earlier ones already done.
                remove(item.getJid()).toBlocking().first();
            } else {
                // Any non-delete item is mapped the same way as a disco item and added; add also
                // updates a room that already exists, as put relies on.
                final RoomData data = RoomDataMapper.fromDisco(item.getRoomItem());
                roomCache.add(data).toBlocking().first();
            }
        }
        // Posted once after the whole push, not once per item.
        new RoomsUpdatedEvent().post();
    }

    public Observable<Boolean> isEmpty() {
        return roomCache.size()
                        .map(new Func1<Integer, Boolean>() {
                            @Override
                            public Boolean call(Integer integer) {
                                return integer == 0;
                            }
                        });
    }

    public Observable<Integer> size() {
        return roomCache.size();
    }

    public Observable<List<VersionIDPair>> getVersions() {
        return roomCache.getVersions();
    }

    public String generateLocalRoomVersionHash() {
        List<VersionIDPair> rooms = getVersions()
                .toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());
        return hasher.createVersionHash(rooms);
    }

    public Observable<SqlBrite.Query> watch() {
        return roomCache.watch();
    }
}
