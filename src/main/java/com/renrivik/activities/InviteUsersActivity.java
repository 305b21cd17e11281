package com.renrivik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.adapters.ChatSearchAdapter;
import com.renrivik.model.RenriVikSession;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.SearchUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.InviteViewHolder;
import com.renrivik.view.QuickReturnRecycleView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Picks people to invite to a room: the people who are not in it yet are listed and can be
 * filtered; tapping one adds or removes a chip. "Send" goes on to InviteConfirmActivity, which
 * sends the invites; its result closes this screen (sent) or returns here with the message kept.
 */
public class InviteUsersActivity extends BaseSignedInActivity {

    private static final String TAG = InviteUsersActivity.class.getSimpleName();
    private static final String EXTRA_ROOM_NAME = "roomName";
    private static final String EXTRA_ROOM_JID = "roomJid";
    private static final int REQUEST_CONFIRM_INVITES = 1;

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject AutoJoinRepository autoJoinRepository;
    @Inject AppStateManager appState;
    @Inject SessionManager sessionManager;
    @Inject AvatarProvider avatarProvider;
    @Inject PresenceTracker presenceTracker;

    private String roomName;
    private String roomJid;
    private String inviteMessage;
    private final Map<String, InviteViewHolder> invites = new LinkedHashMap<>();

    private ViewGroup invitees;
    private Button sendButton;
    private EditText searchText;
    private QuickReturnRecycleView list;
    private ChatSearchAdapter adapter;

    public static Intent createIntent(FragmentActivity context, String roomName, String roomJid) {
        Intent intent = new Intent(context, InviteUsersActivity.class);
        intent.putExtra(EXTRA_ROOM_NAME, roomName);
        intent.putExtra(EXTRA_ROOM_JID, roomJid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.invite_users_activity);

        roomName = getIntent().getStringExtra(EXTRA_ROOM_NAME);
        roomJid = getIntent().getStringExtra(EXTRA_ROOM_JID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(roomName);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        invitees = (ViewGroup) findViewById(R.id.invitees);
        searchText = (EditText) findViewById(R.id.etSearch);
        list = (QuickReturnRecycleView) findViewById(R.id.rvSearchSource);
        list.setLayoutManager(new LinearLayoutManager(this));
        sendButton = (Button) findViewById(R.id.send);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmInvites();
            }
        });
        searchText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        loadInvitablePeople();
    }

    /**
     * Everyone but the signed-in user and the room's current occupants.
     */
    private void loadInvitablePeople() {
        Observable.defer(new Func0<Observable<List<SearchResultListItem>>>() {
            @Override
            public Observable<List<SearchResultListItem>> call() {
                RenriVikSession session = sessionManager.getCurrentSession();
                final int currentUserId = session != null && session.user != null ? session.user.userId : -1;
                final Set<Integer> occupants = presenceTracker.getRoomOccupantIds(roomJid);
                SearchUtils.Filter<SearchResultListItem> filter = new SearchUtils.Filter<SearchResultListItem>() {
                    @Override
                    public boolean accept(SearchResultListItem item) {
                        if (!(item instanceof UserSearchItem)) {
                            return false;
                        }
                        int userId = JIDUtils.getJidUserId(item.getJid());
                        return userId != currentUserId && (occupants == null || !occupants.contains(userId));
                    }
                };
                return SearchUtils.getSearchResults(roomRepository, userRepository, presenceTracker,
                        autoJoinRepository, filter, currentUserId).take(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResultListItem>>() {
                    @Override
                    public void call(List<SearchResultListItem> people) {
                        showPeople(people);
                    }
                }, new LogErrorAction(TAG, "Failed to load the people to invite"));
    }

    private void showPeople(List<SearchResultListItem> people) {
        adapter = new ChatSearchAdapter(this, people, appState, avatarProvider);
        adapter.setOnItemClickListener(new ChatSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchResultListItem item, View v) {
                toggleInvite((UserSearchItem) item);
            }

            @Override
            public boolean isItemSelected(SearchResultListItem item) {
                return invites.containsKey(item.getJid());
            }
        });
        list.setAdapter(adapter);
        if (searchText.length() > 0) {
            adapter.getFilter().filter(searchText.getText());
        }
    }

    private void toggleInvite(final UserSearchItem item) {
        if (invites.containsKey(item.getJid())) {
            removeInvite(item);
        } else {
            final InviteViewHolder holder = InviteViewHolder.from(this, item, avatarProvider, null, invitees);
            holder.setOnClickListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.toggleDeleteChip(InviteUsersActivity.this, avatarProvider);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeInvite(item);
                }
            });
            invitees.addView(holder.chip);
            invites.put(item.getJid(), holder);
        }
        sendButton.setEnabled(!invites.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void removeInvite(UserSearchItem item) {
        InviteViewHolder holder = invites.remove(item.getJid());
        if (holder != null) {
            invitees.removeView(holder.chip);
        }
        sendButton.setEnabled(!invites.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void confirmInvites() {
        ArrayList<UserSearchItem> items = new ArrayList<>();
        for (InviteViewHolder holder : invites.values()) {
            items.add(holder.item);
        }
        startActivityForResult(InviteConfirmActivity.createIntent(this, roomName, roomJid, items, inviteMessage),
                REQUEST_CONFIRM_INVITES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CONFIRM_INVITES) {
            return;
        }
        if (data != null) {
            inviteMessage = data.getStringExtra(InviteConfirmActivity.EXTRA_SAVED_INVITE_MESSAGE);
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getJid() {
        return null;
    }
}
