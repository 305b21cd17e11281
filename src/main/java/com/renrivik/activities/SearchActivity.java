/*
 * Sets up a search screen built entirely in code. After injection it creates a RenrivikSearchView
 * as the content view and gives it the app state and avatar provider. It passes on any pending
 * share from a sticky event, then supplies the observed room, user and auto-join streams plus the
 * presence tracker. getJid returns null.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikApplication;
import com.renrivik.events.Event;
import com.renrivik.events.PendingShareSearchRequestedEvent;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.view.RenrivikSearchView;

import javax.inject.Inject;

/**
 * Searches the cached rooms and people; picking one opens that chat. When started from the share
 * dialog, the pending share goes to the picked chat.
 */
public class SearchActivity extends BaseSignedInActivity {

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject AutoJoinRepository autoJoinRepository;
    @Inject AvatarProvider avatarProvider;
    @Inject AppStateManager appState;
    @Inject PresenceTracker presenceTracker;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);

        // Built with a null attribute set because no XML layout is inflated.
        RenrivikSearchView searchView = new RenrivikSearchView(this, null);
        setContentView(searchView);
        searchView.setAppStateManager(appState);
        searchView.setAvatarProvider(avatarProvider);

        PendingShareSearchRequestedEvent shareEvent = Event.eventBus.getStickyEvent(PendingShareSearchRequestedEvent.class);
        // When no sticky event of this type has been posted, setPendingShare is not called.
        if (shareEvent != null) {
            searchView.setPendingShare(shareEvent.getPendingShare());
        }

        searchView.setData(roomRepository.observe(), userRepository.observe(), autoJoinRepository.observe(), presenceTracker);
    }

    @Override
    public String getJid() {
        // This screen shows no single chat, so it reports no jid.
        return null;
    }
}
