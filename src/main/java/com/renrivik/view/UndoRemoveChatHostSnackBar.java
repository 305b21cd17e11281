package com.renrivik.view;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.Event;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * When the user closes a chat, shows "You left ..." (room) or "You closed ..." (person) with an
 * Undo that opens the chat again. It listens from the first setAnchorView until cleanup; the
 * anchor is the view the snack bar is shown from.
 */
public class UndoRemoveChatHostSnackBar {

    private final RenriVikApplication app;
    private final UserRepository userRepository;
    private final RoomRepository roomRepository;

    private View anchorView;
    private Snackbar snackbar;

    @Inject
    public UndoRemoveChatHostSnackBar(RenriVikApplication app, UserRepository userRepository, RoomRepository roomRepository) {
        this.app = app;
        this.userRepository = userRepository;
        this.roomRepository = roomRepository;
    }

    public void setAnchorView(View anchorView) {
        if (this.anchorView == null && anchorView != null && !Event.eventBus.isRegistered(this)) {
            Event.eventBus.register(this);
        }
        this.anchorView = anchorView;
    }

    public void cleanup() {
        if (Event.eventBus.isRegistered(this)) {
            Event.eventBus.unregister(this);
        }
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        anchorView = null;
    }

    public void onEventMainThread(ChatsChangedEvent event) {
        if (anchorView == null || !ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED.equals(event.getType())) {
            return;
        }
        final String jid = event.getJid();
        boolean isRoom = JIDUtils.isRoomJid(jid);
        ChatHost chatHost = isRoom
                ? roomRepository.get(jid).toBlocking().firstOrDefault(null)
                : userRepository.getUserInfo(jid).toBlocking().firstOrDefault(null);
        String name = chatHost != null ? chatHost.name : jid;
        String message = app.getString(isRoom ? R.string.you_left : R.string.you_closed, name);

        snackbar = Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.joinChat(jid);
                    }
                });
        snackbar.show();
    }
}
