/*
 * Shared base for chat screens that show either a one-to-one chat or a room, identified by the jid
 * passed in the fragment arguments. onCreate injects the repositories and services, binds views,
 * and reads the chat host and jid. setupToolbar then looks the chat host up again by jid and shows
 * or hides the toolbar; in dual-pane layouts it also re-inflates the subclass's menu.
 * setupMenuOptionsState sets the room-only items from two background permission checks, whose
 * results are applied on the main thread. Toolbar clicks go through onOptionSelected, and the
 * fragment listens on the event bus only between onStart and onStop.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.activities.SearchHistoryActivity;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.Room;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

abstract public class BaseChatFragment extends BaseFragment {
    private static final String TAG = BaseChatFragment.class.getSimpleName();
    /**
     * Identifies the invite screen's result when it comes back through onActivityResult.
     */
    protected static final int REQUEST_CODE_INVITE_USERS = 99;
    /**
     * Argument keys read in onCreate; the arguments bundle must be set before the fragment is
     * created.
     */
    protected static final String KEY_JID = "KEY_JID";
    protected static final String KEY_CHAT_HOST = "chatHost";
    @BindView(R.id.message_list_fragment_toolbar)
    public ChatHostToolbar toolbar;
    /**
     * Read from the arguments, then replaced by a fresh repository lookup on each setupToolbar
     * call. The files, links, profile and members actions read this field rather than doing a new
     * lookup.
     */
    protected ChatHost chatHost;
    protected String jid;
    /**
     * Routes toolbar menu clicks to onOptionSelected; setupToolbar attaches it only after a chat
     * host has been found.
     */
    public final Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return onOptionSelected(item.getItemId());
        }
    };
    /**
     * Filled by BaseChatFragment_MembersInjector when onCreate asks the application component to
     * inject this fragment.
     */
    @Inject
    UserRepository userRepository;
    @Inject
    RoomRepository roomRepository;
    @Inject
    UnreadTracker unreadTracker;
    @Inject
    HttpApi httpApi;
    @Inject
    RenriVikXmppService xmppApi;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first so that the repositories are set before any lookup. getArguments
        // must not return null, since both values are read from it.
        RenriVikApplication.getComponent(getContext()).inject(this);
        unbinder = ButterKnife.bind(getActivity());

        chatHost = getArguments().getParcelable(KEY_CHAT_HOST);
        jid = getArguments().getString(KEY_JID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here limits onEventMainThread to the started state; the matching unregister
        // is in onStop.
        Event.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Event.eventBus.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar is null until views are bound, so a configuration change before that skips
        // the toolbar rebuild.
        if (toolbar == null)
            return;

        setupToolbar();
    }

    /**
     * Subclass hooks: whether the navigation icon, toolbar and presence are shown, and which menu
     * resource is inflated into the toolbar in dual-pane layouts.
     */
    protected abstract boolean showsNavigationIcon();

    protected abstract boolean showsToolbar();

    protected abstract boolean showsToolbarPresence();

    protected abstract int getMenuId();

    /**
     * When the toolbar is hidden, this returns early without any lookup. The chat host is fetched
     * synchronously through getChatHostForJid, so the call blocks until the repository answers. A
     * null result is still passed to the toolbar, but the menu and click listener are then left
     * untouched.
     */
    public void setupToolbar() {
        if (showsToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
            return;
        }

        if (!showsNavigationIcon()) {
            toolbar.setupToolbarForTablet();
        }

        chatHost = getChatHostForJid(jid);
        toolbar.setChatHost(chatHost);
        if(chatHost == null)
            return;

        setupVideoAndAudioChatOptions();

        toolbar.setOnMenuItemClickListener(menuClickListener);
    }

    private void setupVideoAndAudioChatOptions() {
        // Only dual-pane layouts get the subclass menu in the toolbar. The menu is cleared first
        // so that repeated calls, such as one for each FullyConnectedEvent, don't stack duplicate
        // items.
        Boolean isDualPane = getResources().getBoolean(R.bool.is_dual_pane);
        if (isDualPane) {
            Menu menu = toolbar.getMenu();
            menu.clear();
            getActivity().getMenuInflater().inflate(getMenuId(), menu);
        }
    }

    /**
     * The invite item starts hidden and is shown only when the background check allows it. The
     * callbacks use the leave, topic, delete and archive items without null checks, so a menu with
     * the invite item needs all of them; the leave item is required in every case.
     */
    protected void setupMenuOptionsState(final Menu menu) {
        final MenuItem inviteItem = menu.findItem(R.id.chat_invite_people);
        final MenuItem leaveItem = menu.findItem(R.id.chat_leave);
        final MenuItem deleteRoom = menu.findItem(R.id.chat_delete_room);
        final MenuItem changeTopic = menu.findItem(R.id.chat_change_topic);
        final MenuItem archiveRoom = menu.findItem(R.id.chat_archive_room);


        if (inviteItem != null) {
            inviteItem.setVisible(false);

            // Both checks read repositories in a blocking way, so they subscribe on the io
            // scheduler and observe on the main thread, where the menu items are changed.
            canInvite().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean canInvite) {
                            if (JIDUtils.isRoomJid(jid)) {
                                leaveItem.setTitle(R.string.leave_room);
                                changeTopic.setVisible(true);
                                inviteItem.setVisible(canInvite);
                            } else {
                                leaveItem.setTitle(R.string.leave_chat);
                                changeTopic.setVisible(false);
                                inviteItem.setVisible(false);
                            }
                        }
                    });


            isRoomOwner().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean hasPermission) {
                            if (JIDUtils.isRoomJid(jid)) {
                                deleteRoom.setVisible(hasPermission);
                                // The archive item stays hidden in both branches.
                                archiveRoom.setVisible(false);
                            } else {
                                deleteRoom.setVisible(false);
                                archiveRoom.setVisible(false);
                            }
                        }
                    });
        }

        leaveItem.setVisible(true);
    }

    /**
     * Emits false for a non-room jid and when the room, the session or the session user is
     * missing. Otherwise it asks the session user whether they may invite to the room. The
     * repository read blocks the subscribing thread.
     */
    private Single<Boolean> canInvite() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (!JIDUtils.isRoomJid(jid)) {
                    singleSubscriber.onSuccess(false);
                    return;
                }

                RenriVikSession session = application.getCurrentSession();

                Room room = roomRepository.get(JIDUtils.bare(jid))
                        .toBlocking()
                        .firstOrDefault(null);

                if (room != null && session != null && session.user != null) {
                    singleSubscriber.onSuccess(session.user.canInviteToRoom(room));
                } else {
                    singleSubscriber.onSuccess(false);
                }
            }
        });
    }

    /**
     * Same flow as canInvite, but answers whether the session user owns the room.
     */
    private Single<Boolean> isRoomOwner() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (!JIDUtils.isRoomJid(jid)) {
                    singleSubscriber.onSuccess(false);
                    return;
                }

                RenriVikSession session = application.getCurrentSession();

                Room room = roomRepository.get(JIDUtils.bare(jid))
                        .toBlocking()
                        .firstOrDefault(null);

                if (room != null && session != null && session.user != null) {
                    singleSubscriber.onSuccess(session.user.isRoomOwner(room));
                } else {
                    singleSubscriber.onSuccess(false);
                }
            }
        });
    }

    /**
     * A user jid is looked up as given, and any other jid is looked up as a room by its bare form.
     * The call blocks until the first emitted item and returns null when the repository completes
     * without one.
     */
    public ChatHost getChatHostForJid(String jid) {
        if (JIDUtils.isUserJid(jid)) {
            return userRepository.getUserInfo(jid).toBlocking().firstOrDefault(null);
        }
        return roomRepository.get(JIDUtils.bare(jid)).toBlocking().firstOrDefault(null);
    }

    /**
     * Looks the chat host up again and needs it to be non-null for its name. The result comes back
     * under REQUEST_CODE_INVITE_USERS.
     */
    protected void startInviteActivity() {
        ChatHost chatHost = getChatHostForJid(jid);
        Intent intent = InviteUsersActivity.createIntent(getActivity(), chatHost.name, jid);
        startActivityForResult(intent, REQUEST_CODE_INVITE_USERS);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Returns true for every id it recognises, even when a tablet-only action does nothing on a
     * phone, and false otherwise so that the caller can handle the item.
     */
    private boolean onOptionSelected(int itemId) {
        switch (itemId) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                Intent upIntent = HomeActivity.createIntent(getContext());
                // Navigates up normally when no new task is needed and other activities are below
                // this one. Otherwise HomeActivity is started in a fresh stack.
                if (!NavUtils.shouldUpRecreateTask(getActivity(), upIntent) && !getActivity().isTaskRoot()) {
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                } else {
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(upIntent)
                            .startActivities();
                }
                return true;
            }
            case R.id.chat_invite_people:
                startInviteActivity();
                return true;
            case R.id.chat_search_option:
                Intent intent = SearchHistoryActivity.createIntent(getActivity(), jid);
                startActivity(intent);
                return true;
            case R.id.chat_change_topic: {
                RoomTopicChangeDialogFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), (Room) getChatHostForJid(jid));
                return true;
            }
            // The chat is closed with a you-deleted message before the delete request is sent, so
            // the screen goes away whether or not the request succeeds; failures are only logged.
            case R.id.chat_delete_room:
                application.closeChatTouched(getJid(), getString(R.string.you_deleted, getChatHostForJid(jid).name));
                httpApi.rooms().delete(getChatHostForJid(jid).id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void ignored) {
                                Sawyer.d(TAG, "Room Deleted");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Sawyer.e(TAG, throwable, "Error delete room");
                            }
                        });
                return true;
            case R.id.chat_archive_room:
                application.archiveRoom(getChatHostForJid(jid));
                return true;
            case R.id.chat_leave:
                // In dual pane the chat closes without a message and the activity stays open. On a
                // single pane the message names the room or the other user, and the hosting
                // activity finishes.
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    application.closeChatTouched(getJid());
                } else {
                    if (JIDUtils.isRoomJid(jid)) {
                        application.closeChatTouched(getJid(), getString(R.string.you_left, getChatHostForJid(jid).name));
                    } else {
                        application.closeChatTouched(getJid(), getString(R.string.you_left_the_chat_with, getChatHostForJid(jid).name));
                    }
                    getActivity().finish();
                }
                return true;
            case R.id.chat_files:
                // The files, links and members dialogs open only on tablets, each followed by an
                // analytics event; the profile dialog opens on every device.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    FilesFragment.newInstance(chatHost).show(fm, FilesFragment.class.getSimpleName());
                    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_FILES_VIEWED).post();
                }
                return true;
            case R.id.chat_links:
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    LinksFragment.newInstance(chatHost).show(fm, LinksFragment.class.getSimpleName());
                    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_LINKS_VIEWED).post();
                }
                return true;
            case R.id.chat_profile: {
                FragmentManager fm = getFragmentManager();
                UserInfoFragment.newInstance(chatHost).show(fm, UserInfoFragment.class.getSimpleName());
                new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED).post();
                return true;
            }
            case R.id.chat_members:
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    FragmentManager fm = getFragmentManager();
                    RoomInfoFragment.newInstance(chatHost).show(fm, RoomInfoFragment.class.getSimpleName());
                    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_INFO_VIEWED).post();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Called through the event bus once the connection is fully established, and rebuilds the
     * dual-pane toolbar menu.
     */
    public void onEventMainThread(FullyConnectedEvent event) {
        setupVideoAndAudioChatOptions();
    }

    public String getJid() {
        return jid;
    }

    /**
     * Releases the view bindings made in onCreate.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
