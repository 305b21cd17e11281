/*
 * Shows a room's topic and the people in it as one scrolling list, built by merging a topic
 * header, the topic view, a people header and an occupant adapter. Setting a room renders its
 * topic and starts an observer on the presence tracker. Each burst of occupant or user changes,
 * debounced to one event, triggers refresh, which reloads the present users and refills the
 * occupant adapter in comparator order. getRoomParticipants fetches participants over HTTP and
 * hands their ids to the presence tracker, whose changes reach that same observer. Every request
 * and observer shares one composite subscription, which is ended and replaced on detach, and the
 * view listens to the event bus from attach until detach.
 */
package com.renrivik.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.atlassian.android.core.logging.Sawyer;
import com.commonsware.cwac.merge.MergeAdapter;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.api.HttpApi;
import com.renrivik.events.Event;
import com.renrivik.events.RoomParticipantsLoadedEvent;
import com.renrivik.events.RoomTopicChangedEvent;
import com.renrivik.fragment.RoomTopicChangeDialogFragment;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.model.OccupantComparator;
import com.renrivik.model.OccupantStatus;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.LogErrorAction;
import com.renrivik.view.message.MessageTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RoomInfoView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Header row ids come from the bottom of the int range, widened to long; the people header id
     * is one above the room header id.
     */
    private static final long ROOM_HEADER_ID = Integer.MIN_VALUE;
    private static final long PEOPLE_HERE_HEADER_ID = Integer.MIN_VALUE + 1;
    private final ListView mainList;
    private DualPaneCallback dualPaneCallback;
    private Room room;
    private MessageTextView roomTopic;
    private ColorStateList defaultTopicColors;
    private Typeface defaultTopicTypeface;
    private Subscription roomSubscription;
    private ChatHostCellAdapter occupantsAdapter;
    private MergeAdapter adapter;
    private SingleValueAdapter occupantsHeader;
    private SingleValueAdapter roomHeaderAdapter;
    private static final String TAG = "RoomInfoView";

    /**
     * Shared by getRoomParticipants, observeRoom and refresh, so a single unsubscribe on detach
     * stops all of them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject AppStateManager appState;
    @Inject AvatarProvider avatarProvider;
    /**
     * Not injected: initialize builds it from the injected presence tracker, so it is null until
     * injection has run.
     */
    OccupantComparator comparator;
    @Inject PresenceTracker presenceTracker;
    @Inject UnreadTracker unreadTracker;
    @Inject UserRepository userRepo;
    @Inject HttpApi httpApi;

    /**
     * Page size for the participant request; only the first page, at offset 0, is asked for.
     */
    public static final int MAX_RESULTS = 1000;

    /**
     * Lets refresh run toggleHeaders on the UI thread when no absent-user load will do it.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
    /**
     * One error handler shared by both user loads in refresh, logging under this view's tag.
     */
    private Action1<Throwable> OCCUPANT_LOADING_ERROR_LOG_ACTION = new LogErrorAction(
            TAG,
            "Failure to load occupants for room");

    /**
     * The topic view's starting colors and typeface are saved here so that a later non-empty topic
     * can undo the gray italic style used when a room has no topic.
     */
    public RoomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.room_info, this, true);
        mainList = (ListView) findViewById(R.id.mainList);
        setOrientation(VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainList.setDrawSelectorOnTop(true);
        }
        adapter = new MergeAdapter();
        roomTopic = (MessageTextView) View.inflate(getContext(), R.layout.room_topic_view, null);
        defaultTopicColors = roomTopic.getTextColors();
        defaultTopicTypeface = roomTopic.getTypeface();
        final int roomTopicHeaderColor = getResources().getColor(R.color.adg_gray);
        roomHeaderAdapter = new SingleValueAdapter(getContext().getString(R.string.room_topic), ROOM_HEADER_ID, R.layout.list_header, R.id.text, roomTopicHeaderColor);
        occupantsHeader = new SingleValueAdapter(getContext().getString(R.string.people_here), PEOPLE_HERE_HEADER_ID, R.layout.list_header, R.id.text);
        // The people header is left to toggleHeaders, which enables it only once present occupants
        // are listed.
        roomHeaderAdapter.enable();

        mainList.setOnItemClickListener(this);
        initialize();
    }

    /**
     * Injection must come first, because the comparator and the occupant adapter are built from
     * injected services. The order in which adapters are added to the merge adapter fixes the row
     * order: room header, topic, people header, then occupants. Only on a single-pane layout do
     * clicks on the topic open the topic change dialog, and that path casts the context to
     * AppCompatActivity.
     */
    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);

        comparator = new OccupantComparator(presenceTracker);

        occupantsAdapter = new ChatHostCellAdapter(getContext(), appState, presenceTracker, new ArrayList<>(), avatarProvider);
        occupantsAdapter.setStaticSection(1);
        occupantsAdapter.setUnreadTracker(unreadTracker);
        occupantsAdapter.setAvatarUtils(avatarProvider);

        adapter.addAdapter(roomHeaderAdapter);
        adapter.addView(roomTopic);
        adapter.addAdapter(occupantsHeader);
        adapter.addAdapter(occupantsAdapter);
        mainList.setAdapter(adapter);
        if(!getResources().getBoolean(R.bool.is_dual_pane)) {
            roomTopic.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // room is read when the click happens, so the dialog gets whichever
                            // room was set last.
                            RoomTopicChangeDialogFragment.show(
                                    ((AppCompatActivity) getContext()).getSupportFragmentManager(),
                                    room);
                        }
                    }
            );
            roomTopic.setOnLongClickListener(
                    new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(
                                View v) {
                            RoomTopicChangeDialogFragment.show(
                                    ((AppCompatActivity) getContext()).getSupportFragmentManager(),
                                    room);
                            // Returning true consumes the long click so it is not also handled as
                            // a click.
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * Needs a room to be set, since room.id and room.jid are read. Offline participants are
     * included only for private rooms, and the reply is handled on an io thread. A reply with
     * items marks the room as having received participants, gives the presence tracker their ids
     * and posts RoomParticipantsLoadedEvent; a null reply or item list is skipped, and errors are
     * only logged.
     */
    public void getRoomParticipants() {
        Subscription subscription = httpApi.rooms()
                .getParticipants(room.id, MAX_RESULTS, 0, shouldIncludeOfflineParticpants())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<RoomParticipantResponse>() {
                    @Override
                    public void call(RoomParticipantResponse res) {
                        if(res != null && res.items != null) {
                            presenceTracker.addRoomToListOfRoomsThatHaveReceivedParticipants(room.jid);

                            List<Integer> occupantIds = new ArrayList<>();
                            for(RoomParticipantResponse.RoomParticipant occupant : res.items) {
                                occupantIds.add(occupant.id);
                            }

                            presenceTracker.addOccupants(room.jid, occupantIds, true);
                            new RoomParticipantsLoadedEvent(room.jid).post();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Sawyer.e(TAG, e, "Error getting room participants");
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * False when no room is set, so a missing room never asks for offline participants.
     */
    private boolean shouldIncludeOfflineParticpants() {
        if (room != null) {
            return room.isPrivate();
        }
        else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Event.eventBus.register(this);
        // The occupant observer ended at detach starts again for the shown room.
        if (room != null) {
            observeRoom();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Event.eventBus.unregister(this);
        // An unsubscribed composite would unsubscribe anything added to it later, so a fresh one
        // replaces it for the next attach.
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }

    public Room getRoom() {
        return room;
    }

    /**
     * Returns early when the room equals the current one, so setting the same room again keeps the
     * running observer. An empty topic shows the no-topic string in gray italic; a non-empty one
     * restores the saved colors and typeface. A null room is stored, but the topic, observer and
     * owner are left as they were.
     */
    public void setRoom(Room room) {
        if (ObjectUtils.equals(room, this.room)) {
            return;
        }

        this.room = room;
        if (room != null) {
            if (room.topic.isEmpty()) {
                roomTopic.setTextColor(getResources().getColor(R.color.no_room_topic));
                roomTopic.setTypeface(roomTopic.getTypeface(), Typeface.ITALIC);
                roomTopic.render(getResources().getString(R.string.no_room_topic), true);
            } else {
                roomTopic.setTextColor(defaultTopicColors);
                roomTopic.setTypeface(defaultTopicTypeface, Typeface.NORMAL);
                roomTopic.render(room.topic, true);
            }
            observeRoom();
            updateRoomOwner(room);
        }
    }

    /**
     * Merges changes to the room's occupant list with changes to the users who are occupants when
     * this runs. The 500 ms debounce collapses a burst into one refresh: ten events 100 ms apart
     * give a single refresh 500 ms after the last. RxJava's debounce without a scheduler times on
     * the computation scheduler, so refresh runs off the UI thread.
     */
    private void observeRoom() {
        if (roomSubscription != null) {
            // Removing from the composite also unsubscribes the earlier observer, so only one room
            // observer runs at a time.
            subscriptions.remove(roomSubscription);
        }
        Subscription subscription = Observable.merge(
                presenceTracker.observeOccupants(room.jid),
                presenceTracker.observeUsers(presenceTracker.getRoomOccupantIds(room.jid)))
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        refresh();
                    }
                }, new LogErrorAction(TAG, "Error while observing room occupants"));
        roomSubscription = subscription;
        subscriptions.add(subscription);
    }

    /**
     * Splits the room's occupants into present and absent ids, then loads the present users on an
     * io thread and applies them on the UI thread.
     */
    private void refresh() {
        final Set<OccupantStatus> occupants = presenceTracker.getRoomOccupants(room.jid);
        final Set<Integer> idsOnline = new HashSet<>();
        final Set<Integer> idsOffline = new HashSet<>();

        // The lock is the set itself, so it excludes only other code that synchronizes on the same
        // set while it is walked.
        synchronized (occupants) {
            for (OccupantStatus o : occupants) {
                if (o.isPresent()) {
                    idsOnline.add(o.getOccupantId());
                } else {
                    idsOffline.add(o.getOccupantId());
                }
            }
        }

        Subscription subscription = userRepo.getUsers(rx.Observable.from(idsOnline))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> moreUsers) {
                        // Clearing first makes each load a full replacement, so people who left
                        // drop out of the list.
                        occupantsAdapter.clear();
                        Collections.sort(moreUsers, comparator);
                        occupantsAdapter.addAll(moreUsers);
                        occupantsAdapter.notifyDataSetChanged();
                        toggleHeaders();
                    }
                }, OCCUPANT_LOADING_ERROR_LOG_ACTION);
        subscriptions.add(subscription);

        // With no absent ids, toggleHeaders is posted to the UI thread, because views may only be
        // changed there and refresh runs off it.
        if(!idsOffline.isEmpty()) {
            Subscription absentSubscription = userRepo.getUsers(rx.Observable.from(idsOffline))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<User>>() {
                        @Override
                        public void call(final List<User> moreUsers) {
                            Collections.sort(moreUsers, comparator);
                            toggleHeaders();
                        }
                    }, OCCUPANT_LOADING_ERROR_LOG_ACTION);
            subscriptions.add(absentSubscription);
        }
        else {
            MAIN_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    toggleHeaders();
                }
            });
        }
    }

    /**
     * The people header shows only while at least one present occupant is listed.
     */
    private void toggleHeaders() {
        if(occupantsAdapter.isEmpty()) {
            occupantsHeader.disable();
        }
        else {
            occupantsHeader.enable();
        }
    }

    private void updateRoomOwner(Room room) {
        // The adapter is told the owner id, and notifyDataSetChanged redraws the rows that depend
        // on it.
        occupantsAdapter.setRoomOwnerId(room.ownerId);
        occupantsAdapter.notifyDataSetChanged();
    }

    /**
     * Received only while attached, since the view registers on attach and unregisters on detach.
     * Applies the same topic styling as setRoom, but only when the event's room equals the shown
     * one, and it renders the event's topic without replacing the stored room.
     */
    public void onEventMainThread(RoomTopicChangedEvent event) {
        if (room != null && roomTopic != null && room.equals(event.getRoom())) {
            if (event.getRoom().topic.isEmpty()) {
                roomTopic.setTextColor(getResources().getColor(R.color.no_room_topic));
                roomTopic.setTypeface(roomTopic.getTypeface(), Typeface.ITALIC);
                roomTopic.render(getResources().getString(R.string.no_room_topic), true);
            }
            else {
                roomTopic.setTextColor(defaultTopicColors);
                roomTopic.setTypeface(defaultTopicTypeface, Typeface.NORMAL);
                roomTopic.render(event.getRoom().topic, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's tag is used as the user jid for the chat to open.
        String userJid = (String) view.getTag();
        appState.showChat(getContext(), userJid, true);
        // The callback is optional; when set, it is told after the chat has been opened.
        if(dualPaneCallback != null) {
            dualPaneCallback.onPersonSelected();
        }
    }

    /**
     * Passing null stops onItemClick from notifying anyone.
     */
    public void setDualPaneRoomCallback(DualPaneCallback dualPaneCallback) {
        this.dualPaneCallback = dualPaneCallback;
    }
}
