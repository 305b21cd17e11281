/*
 * Opens SearchActivity and waits until the cached room and people are listed, then types a partial
 * name and checks the filtered list before tapping a person. The intent it starts must target
 * ChatActivity with that person's JID. Before each test the session caches its users and the
 * repository gets the public Lobby room.
 */
package com.renrivik.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.model.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chats and people are found in the local caches as the name is typed, and a hit opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        standIn.cacheUsers();
        standIn.app.roomRepository.put(Room.newBuilder().id(10).jid(StandInSession.LOBBY_JID).name("Lobby")
                .topic("Say hello").privacy("public").ownerId(1).build()).toBlocking().last();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void typedNameFindsThePersonAndOpensTheChat() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(standIn.app)).setup().visible().get();
        // Waiting for Lobby first means the lists have loaded, so the filter below runs on full
        // data and not on an empty list.
        StandInSession.waitFor("the caches", () -> StandInSession.texts(search).contains("Lobby"));

        ((EditText) search.findViewById(R.id.etSearch)).setText("grac");
        // "grac" matches neither Lobby nor Alan Turing, so Lobby leaving the list shows the typed
        // filter has been applied.
        StandInSession.waitFor("the filter", () -> !StandInSession.texts(search).contains("Lobby"));
        // The failure message is the list of texts on screen.
        assertFalse(StandInSession.texts(search).toString(), StandInSession.texts(search).toString().contains("Alan Turing"));
        // Grace Hopper must remain after filtering, since tapRow finds her row by this text.
        StandInSession.tapRow(search, "Grace Hopper");

        Intent chat = standIn.waitForStart(search);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A person hit opens the 1:1 chat keyed by that person's JID, GRACE_JID.
        assertEquals(StandInSession.GRACE_JID, chat.getStringExtra("jid"));
    }
}
