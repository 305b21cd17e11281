/*
 * Builds one mixed search list from users and rooms, marking each entry as auto-joinable when its
 * jid appears in the current user's auto-join data. Both entry points first index the auto-join
 * records by jid through getStringAutoJoinDataMap. They then run mapUsers and mapRooms against
 * that shared map, in that order, so accepted users always come before accepted rooms.
 * getSearchResults works reactively over three repository streams with a caller-supplied filter,
 * while mapSearchResultListItems works synchronously over lists already in hand and keeps every
 * item.
 */
package com.renrivik.util;

import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.search.RoomSearchItem;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.PresenceTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

public class SearchUtils {
    private SearchUtils() {
    }

    /**
     * The list is rebuilt each time zip has one emission from every repository. The n-th user list
     * is combined with the n-th room list and the n-th auto-join list, and the stream ends when
     * any of the three ends.
     */
    public static Observable<List<SearchResultListItem>> getSearchResults(final RoomRepository repository,
            final UserRepository userRepository,
            final PresenceTracker presenceTracker,
            final AutoJoinRepository autoJoinRepository,
            final Filter<SearchResultListItem> listItemFilter,
            final int currentUserId) {
        return Observable.zip(userRepository.getAll(),
                repository.getAll(),
                autoJoinRepository.getAll(currentUserId),
                new Func3<List<User>, List<Room>, List<AutoJoinData>, List<SearchResultListItem>>() {
                    @Override
                    public List<SearchResultListItem> call(List<User> users,
                            List<Room> rooms,
                            List<AutoJoinData> autoJoinData) {
                        final List<SearchResultListItem> result = new ArrayList<SearchResultListItem>();
                        Map<String, AutoJoinData> stringAutoJoinDataMap = getStringAutoJoinDataMap(autoJoinRepository == null
                                ? Collections.<AutoJoinData>emptyList()
                                : autoJoinData);
                        result.addAll(SearchUtils.mapUsers(presenceTracker, users, stringAutoJoinDataMap, listItemFilter));
                        result.addAll(SearchUtils.mapRooms(rooms, stringAutoJoinDataMap, listItemFilter));
                        return result;
                    }
                });
    }

    /**
     * Indexes the records by jid so each later lookup is a single map check. If two records share
     * a jid, the later one replaces the earlier, and callers only test whether a key is present.
     */
    private static Map<String, AutoJoinData> getStringAutoJoinDataMap(List<AutoJoinData> autoJoinData) {
        Map<String, AutoJoinData> stringAutoJoinDataMap = new HashMap<>();
        for (AutoJoinData data : autoJoinData) {
            stringAutoJoinDataMap.put(data.getJid(), data);
        }
        return stringAutoJoinDataMap;
    }

    /**
     * A null auto-join list is treated as empty, so every item is then marked not auto-joinable.
     */
    public static List<SearchResultListItem> mapSearchResultListItems(List<Room> rooms,
            List<User> users,
            PresenceTracker presenceTracker,
            List<AutoJoinData> autoJoinData) {
        final List<SearchResultListItem> result = new ArrayList<SearchResultListItem>();

        Map<String, AutoJoinData> stringAutoJoinDataMap = getStringAutoJoinDataMap(autoJoinData == null
                ? Collections.<AutoJoinData>emptyList()
                : autoJoinData);

        // Accepts everything, so every non-fake user and every room is returned.
        final Filter<SearchResultListItem> noFilter = new Filter<SearchResultListItem>() {
            @Override
            public boolean accept(SearchResultListItem searchResultListItem) {
                return true;
            }
        };

        result.addAll(mapUsers(presenceTracker, users, stringAutoJoinDataMap, noFilter));
        result.addAll(mapRooms(rooms, stringAutoJoinDataMap, noFilter));

        return result;
    }

    public static List<SearchResultListItem> mapUsers(PresenceTracker presenceTracker, List<User> users, Map<String, AutoJoinData> stringAutoJoinDataMap, Filter<SearchResultListItem> listItemFilter) {
        final List<SearchResultListItem> result = new ArrayList<SearchResultListItem>();
        for (User user : users) {
            // FakeUser entries are dropped before the filter is consulted, so a filter never sees
            // them.
            if (user instanceof User.FakeUser) continue;

            boolean userAutoJoinable = stringAutoJoinDataMap.containsKey(user.jid);

            // Status is looked up in the presence tracker by numeric id, while auto-join
            // membership is keyed by jid.
            UserSearchItem item = UserSearchItem.createUserSearchItem(presenceTracker.getUserStatus(user.id), user, userAutoJoinable);

            if (listItemFilter.accept(item)) {
                result.add(item);
            }
        }

        return result;
    }

    public static List<SearchResultListItem> mapRooms(List<Room> rooms, Map<String, AutoJoinData> stringAutoJoinDataMap, Filter<SearchResultListItem> listItemFilter) {
        final List<SearchResultListItem> result = new ArrayList<SearchResultListItem>();
        for (Room room : rooms) {
            // Unlike users, every room is mapped; the flag is true only when the room's jid is a
            // key in the auto-join map.
            RoomSearchItem roomSearchItem = RoomSearchItem.createRoomSearchItem(room, stringAutoJoinDataMap.containsKey(room.jid));

            if (listItemFilter.accept(roomSearchItem)) {
                result.add(roomSearchItem);
            }
        }

        return result;
    }

    /**
     * Predicate applied to each built item; returning false leaves that item out of the result.
     */
    public interface Filter<T> {
        boolean accept(T o);
    }
}
