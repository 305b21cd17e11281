package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;

import com.renrivik.StandInSession;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.stubserver.ChatStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Unread counts come from the stand-in's read state, and reading a chat marks it read there. */
@RunWith(RobolectricTestRunner.class)
public class ReadStateTest {

    private static final String LOBBY = "1_lobby@conf.stand-in.test";

    private StandInSession account;

    @Before
    public void signIn() throws Exception {
        account = new StandInSession();
    }

    @After
    public void stop() throws Exception {
        account.close();
    }

    @Test(timeout = 60000)
    public void unreadCountFromTheServerAndReadMarkSentBack() throws Exception {
        // Ada has read the lobby up to its first message on another device
        final List<ChatStore.Message> lobby = account.server.store.history(LOBBY, account.ada, Long.MAX_VALUE, 50);
        ChatStore.ReadState read = new ChatStore.ReadState();
        read.mid = lobby.get(0).mid;
        read.timestamp = String.format("%d.%06d", lobby.get(0).micros / 1000000, lobby.get(0).micros % 1000000);
        account.server.store.readStates(account.ada).put(LOBBY, read);

        // as on connecting: the fetch with counts, then updates allowed once fully connected
        ReadStateManager manager = (ReadStateManager) account.field("readStateManager");
        manager.onEventMainThread(new FullyConnectedEvent());
        manager.fetchReadState();
        waitFor("the unread count", () -> account.app.unreadTracker.getUnreadCount(LOBBY) == lobby.size() - 1);

        final ChatStore.Message last = lobby.get(lobby.size() - 1);
        manager.markAsRead(LOBBY, last.mid, last.micros);
        waitFor("the read mark on the server",
                () -> last.mid.equals(account.server.store.readStates(account.ada).get(LOBBY).mid));
    }
}
