/*
 * Lists chats in one ListView backed by a MergeAdapter holding an optional upgrade cell, a room
 * adapter and a people adapter, in that order. After the view exists, onActivityCreated subscribes
 * to the room and people sources, and each list they emit replaces the matching adapter's rows on
 * the main thread. Between onStart and onStop, event bus events redraw rows when unread counts,
 * presence or the current chat change. A swipe removes a row at once and tells the application the
 * chat was closed. The view must exist before onActivityCreated and onStart, since both use the
 * adapters.
 */
package com.renrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atlassian.android.core.logging.Sawyer;
import com.commonsware.cwac.merge.MergeAdapter;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.controls.AIDUpgradeAdapter;
import com.renrivik.controls.ChatHostCellAdapter;
import com.renrivik.controls.SwipeDismissListViewTouchListener;
import com.renrivik.events.CurrentJidChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.UnreadCountChangedEvent;
import com.renrivik.events.UnreadCountStatusChangedEvent;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * List of chats: rooms first, then people, in one ListView (id android.R.id.list). Subclasses
 * choose which chats show (all, or only the open ones), whether rows show unread counts, use fast
 * scrolling or can be swiped away. A click goes to the ChatClickListener, or opens the chat when
 * none is set. Password sign-ins on the default host get an account upgrade cell on top.
 */
public abstract class ChatListFragment extends Fragment {

    private static final String TAG = ChatListFragment.class.getSimpleName();

    /**
     * Row id given to the upgrade cell: the int minimum widened to long, -2147483648.
     */
    private static final long AID_UPGRADE_ID = Integer.MIN_VALUE;

    public interface ChatClickListener {
        void onChatClick(String jid);
    }

    @Inject UserRepository userRepository;
    @Inject HttpApi httpApi;
    @Inject RoomRepository roomRepository;
    @Inject UnreadTracker unreadTracker;
    @Inject AvatarProvider avatarProvider;
    @Inject AuthenticationManager authManager;
    @Inject AutoJoinRepository autoJoinRepository;
    @Inject RenriVikPrefs prefs;
    @Inject AppStateManager appState;
    @Inject PresenceTracker presenceTracker;

    /**
     * Both adapters are created in onViewCreated even when the subclass hides rooms or people, so
     * onStart and the event handlers call them without null checks.
     */
    protected ChatHostCellAdapter roomAdapter;
    protected ChatHostCellAdapter userAdapter;
    private MergeAdapter adapter;
    private ListView listView;
    private ChatClickListener clickListener;
    /**
     * Created in onActivityCreated and unsubscribed in onDestroyView, so the loads stop once the
     * view is gone.
     */
    private CompositeSubscription subscriptions;

    public abstract boolean getShowRooms();

    public abstract boolean getShowUsers();

    public abstract boolean isDismissible();

    public abstract boolean usesFastScrolling();

    public abstract boolean showUnreadCounts();

    public abstract boolean showsActiveChatsOnly();

    /**
     * Called on the main thread each time the room rows were filled.
     */
    public void roomsLoaded() {
    }

    /**
     * Called on the main thread each time the people rows were filled.
     */
    public void usersLoaded() {
    }

    public void setClickListener(ChatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onViewCreated uses authManager, prefs and the other
        // injected fields.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    /**
     * Subclasses with their own layout give it a ListView with the id android.R.id.list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found by id, so a subclass layout must contain a ListView with android.R.id.list or
        // setAdapter below fails.
        listView = (ListView) view.findViewById(android.R.id.list);

        roomAdapter = createCellAdapter();
        userAdapter = createCellAdapter();
        adapter = new MergeAdapter();
        // The order of addAdapter sets the row order: upgrade cell, then rooms, then people;
        // hidden sections are never added, though their adapters still exist.
        if (shouldOfferAccountUpgrade()) {
            adapter.addAdapter(new AIDUpgradeAdapter(AID_UPGRADE_ID, authManager));
        }
        if (getShowRooms()) {
            adapter.addAdapter(roomAdapter);
        }
        if (getShowUsers()) {
            adapter.addAdapter(userAdapter);
        }
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(usesFastScrolling());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the merged list, so clicks on the upgrade cell or any other
                // non-chat row are ignored.
                Object item = adapter.getItem(position);
                if (item instanceof ChatHost) {
                    onChatClicked(((ChatHost) item).jid);
                }
            }
        });

        if (isDismissible()) {
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(getContext(), listView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            // Only chat rows may be swiped away, so the upgrade cell stays.
                            return isDismissible() && adapter.getItem(position) instanceof ChatHost;
                        }

                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions, int lastDismissedPosition) {
                            // Positions come highest first, and the merged adapter maps positions
                            // from the current row counts, so removing one row leaves the lower
                            // ones still to handle unchanged; e.g. for 5 and 2, row 5 goes first
                            // and 2 still names the same row.
                            for (int position : reverseSortedPositions) {
                                Object item = adapter.getItem(position);
                                if (item instanceof ChatHost) {
                                    closeChat((ChatHost) item);
                                }
                            }
                        }
                    });
            listView.setOnTouchListener(touchListener);
            listView.setOnScrollListener(touchListener.makeScrollListener());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh set each time: adding to a CompositeSubscription that was already unsubscribed
        // in onDestroyView would cancel the new subscription at once.
        subscriptions = new CompositeSubscription();
        if (getShowRooms()) {
            subscriptions.add(loadRooms());
        }
        if (getShowUsers()) {
            subscriptions.add(loadUsers());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Event.eventBus.register(this);
        // Sync state is read again on each start, since status events posted while stopped never
        // arrived here.
        roomAdapter.setCountSyncState(unreadTracker.hasSynchronizedCounts());
        userAdapter.setCountSyncState(unreadTracker.hasSynchronizedCounts());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // No events arrive while stopped; onStart catches up on the sync state and redraws.
        Event.eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view is destroyed before onActivityCreated ran.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Redraws the rows so the focused chat is the highlighted one.
     */
    public void notifyFocusedChatChanged() {
        // adapter exists only after onViewCreated, so calls made earlier do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UnreadCountChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(UnreadCountStatusChangedEvent event) {
        roomAdapter.setCountSyncState(event.isUpToDate());
        userAdapter.setCountSyncState(event.isUpToDate());
    }

    public void onEventMainThread(PresenceChangedEvent event) {
        // Presence changes redraw only the people rows, and only when they are shown.
        if (getShowUsers()) {
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The current chat changed, so all rows redraw, the same as notifyFocusedChatChanged.
     */
    public void onEventMainThread(CurrentJidChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    private void onChatClicked(String jid) {
        // A listener set by the host takes over; without one the chat opens through
        // AppStateManager.
        if (clickListener != null) {
            clickListener.onChatClick(jid);
        } else {
            appState.showChat(getContext(), jid);
        }
    }

    private void closeChat(ChatHost chatHost) {
        // The row is removed locally first so it disappears at once, then the application is told
        // the user closed the chat.
        if (JIDUtils.isRoomJid(chatHost.jid)) {
            roomAdapter.remove(chatHost);
        } else {
            userAdapter.remove(chatHost);
        }
        ((RenriVikApplication) getContext().getApplicationContext()).closeChatTouched(chatHost.jid);
    }

    private ChatHostCellAdapter createCellAdapter() {
        ChatHostCellAdapter cellAdapter = new ChatHostCellAdapter(getContext(), appState, presenceTracker,
                new ArrayList<ChatHost>(), avatarProvider);
        // Each adapter takes the subclass's settings once, when it is created.
        cellAdapter.setUnreadTracker(unreadTracker);
        cellAdapter.setUnreadEnabled(showUnreadCounts());
        cellAdapter.setFastScrollEnabled(usesFastScrolling());
        return cellAdapter;
    }

    /**
     * A password sign-in to the default host can move to an Atlassian account.
     */
    private boolean shouldOfferAccountUpgrade() {
        // Only SERVER sessions whose saved connect host is the default host get the upgrade cell;
        // every other session type or host gets none.
        return authManager.getSessionType() == RenriVikSession.SessionType.SERVER
                && authManager.isDefaultConnectHost(prefs.connectHost().get());
    }

    /**
     * Emits the jids to list, in the order they were opened, each time the open chats change.
     */
    private Observable<List<String>> observeActiveJids() {
        return autoJoinRepository.observe().map(new Func1<List<AutoJoinData>, List<String>>() {
            @Override
            public List<String> call(List<AutoJoinData> autoJoinDatas) {
                // Only the jid of each entry is kept; order and duplicates pass through unchanged.
                List<String> jids = new ArrayList<>(autoJoinDatas.size());
                for (AutoJoinData data : autoJoinDatas) {
                    jids.add(data.getJid());
                }
                return jids;
            }
        });
    }

    private Subscription loadRooms() {
        Observable<List<Room>> rooms;
        if (showsActiveChatsOnly()) {
            // switchMap drops the lookup for an older jid list when a newer one arrives, so stale
            // rooms never overwrite the latest list.
            rooms = observeActiveJids().switchMap(new Func1<List<String>, Observable<List<Room>>>() {
                @Override
                public Observable<List<Room>> call(List<String> jids) {
                    List<String> roomJids = new ArrayList<>();
                    for (String jid : jids) {
                        if (JIDUtils.isRoomJid(jid)) {
                            roomJids.add(jid);
                        }
                    }
                    // With no room jids the store is not asked, but an empty list still flows on
                    // so the room rows are cleared.
                    if (roomJids.isEmpty()) {
                        return Observable.just(Collections.<Room>emptyList());
                    }
                    return roomRepository.get(roomJids.toArray(new String[roomJids.size()]))
                            .map(sortedLike(roomJids));
                }
            });
        } else {
            // Otherwise every room, in the repository's order, on each change.
            rooms = roomRepository.observe();
        }
        // Loading runs on the io scheduler and fill runs on the main thread. An error is logged
        // and ends this subscription, so the rows stop updating until the view is created again.
        return rooms.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Room>>() {
                    @Override
                    public void call(List<Room> rooms) {
                        fill(roomAdapter, rooms);
                        roomsLoaded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Error loading rooms for the chat list");
                    }
                });
    }

    private Subscription loadUsers() {
        Observable<List<User>> users;
        if (showsActiveChatsOnly()) {
            users = observeActiveJids().switchMap(new Func1<List<String>, Observable<List<User>>>() {
                @Override
                public Observable<List<User>> call(List<String> jids) {
                    List<String> userJids = new ArrayList<>();
                    for (String jid : jids) {
                        if (JIDUtils.isUserJid(jid)) {
                            userJids.add(jid);
                        }
                    }
                    // Users are looked up one at a time in list order, null results are dropped,
                    // and toList emits once after the last lookup completes; e.g. jids a, b, c
                    // with b giving null yield a, c.
                    return Observable.from(userJids)
                            .concatMap(new Func1<String, Observable<User>>() {
                                @Override
                                public Observable<User> call(String jid) {
                                    // take(1) completes each lookup after its first value, so
                                    // concatMap can go on to the next jid instead of waiting on an
                                    // open stream.
                                    return userRepository.getUserInfo(jid).take(1);
                                }
                            })
                            .filter(new Func1<User, Boolean>() {
                                @Override
                                public Boolean call(User user) {
                                    return user != null;
                                }
                            })
                            .toList();
                }
            });
        } else {
            // Otherwise every user, as the repository emits them.
            users = userRepository.observe();
        }
        return users.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        fill(userAdapter, users);
                        usersLoaded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Error loading people for the chat list");
                    }
                });
    }

    /**
     * Orders the looked-up rooms like the given jids; the store returns them in its own order.
     */
    private static Func1<List<Room>, List<Room>> sortedLike(final List<String> jids) {
        return new Func1<List<Room>, List<Room>>() {
            @Override
            public List<Room> call(List<Room> rooms) {
                // For each jid in turn, the first room whose jid equals its bare form is taken,
                // and jids with no room are skipped; e.g. jids c, a with rooms a, b, c give c, a.
                List<Room> sorted = new ArrayList<>(rooms.size());
                for (String jid : jids) {
                    for (Room room : rooms) {
                        if (room != null && JIDUtils.bare(jid).equals(room.jid)) {
                            sorted.add(room);
                            break;
                        }
                    }
                }
                return sorted;
            }
        };
    }

    private static void fill(ChatHostCellAdapter cellAdapter, List<? extends ChatHost> chatHosts) {
        // Notifying is turned off while the rows are swapped so clear and addAll don't each
        // trigger a redraw; the single notifyDataSetChanged at the end redraws once, after the
        // fast-scroll sections are rebuilt from the new rows.
        cellAdapter.setNotifyOnChange(false);
        cellAdapter.clear();
        cellAdapter.addAll(chatHosts);
        cellAdapter.refreshFastScrollSections();
        cellAdapter.notifyDataSetChanged();
    }
}
