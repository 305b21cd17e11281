package com.renrivik.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.RenriVikConnection;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.stubserver.ChatStore;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A chat opened while signed in to the stand-in: its history, sending, what others send, and their presence. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = signedIn();
    }

    /** Ada signed in to the stand-in, with the seed's users and rooms cached as after start-up. */
    static StandInSession signedIn() throws Exception {
        StandInSession standIn = new StandInSession();
        standIn.cacheUsers();
        standIn.connect();
        standIn.fullyConnected();
        // The caller owns the returned session and must close it, as stop does here and in
        // FilesTest.
        return standIn;
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    private ChatActivity open(String jid) {
        return open(standIn, jid);
    }

    static ChatActivity open(StandInSession standIn, String jid) {
        // The intent carries the jid; setup runs the activity through create, start and resume,
        // and visible attaches its window so views can be found and clicked.
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(standIn.app, jid))
                .setup().visible().get();
    }

    private List<ChatStore.Message> chatWithGraceOnServer() {
        // Sizes and bodies below are read from this list, so the message just sent must appear in
        // it for the before-and-after count to work.
        return standIn.server.store.history(StandInSession.GRACE_JID, standIn.server.store.user(1), Long.MAX_VALUE, 50);
    }

    @Test(timeout = 60000)
    public void roomOpensWithItsHistory() throws Exception {
        ChatActivity lobby = open(StandInSession.LOBBY_JID);
        StandInSession.waitFor("the history", () -> StandInSession.texts(lobby).containsAll(
                Arrays.asList("Lobby", "Say hello", "Welcome to the lobby!", "Hello everyone.")));
        // one's own presence comes back from the server, so Ada is shown available among the people here
        StandInSession.waitFor("Ada available", () -> StandInSession.isShownAvailable(lobby, "Ada Lovelace"));
    }

    @Test(timeout = 60000)
    public void sentMessageReachesTheServerOnceAndAnotherUsersMessageAppears() throws Exception {
        ChatActivity chat = open(StandInSession.GRACE_JID);
        StandInSession.waitFor("the history", () -> StandInSession.texts(chat).contains("Ada, have you got a minute?"));
        // Taken only after the history is on screen, so the later count differs by the sent
        // message alone.
        int before = chatWithGraceOnServer().size();

        // an empty (or blank) message cannot be sent
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        input.setText("   ");
        // A blank text disables Send at once; the enabled state after real text is awaited below
        // rather than asserted.
        assertFalse(chat.findViewById(R.id.sendButton).isEnabled());
        input.setText("Good morning, Grace");
        StandInSession.waitFor("Send to enable", () -> chat.findViewById(R.id.sendButton).isEnabled());
        chat.findViewById(R.id.sendButton).performClick();
        StandInSession.waitFor("the message on the server", () -> chatWithGraceOnServer().size() > before);
        // Exactly one more message proves a single click sent it once, not twice.
        assertEquals(before + 1, chatWithGraceOnServer().size());
        assertEquals("Good morning, Grace", chatWithGraceOnServer().get(before).body);
        // The input is cleared once the message has gone.
        assertEquals("", input.getText().toString());

        // issueTokens returns an array whose first entry signs in a separate connection as user 2,
        // who stands for Grace here.
        RenriVikConnection grace = standIn.signIn(standIn.server.store.issueTokens(standIn.server.store.user(2))[0]);
        // A chat-type message to Ada's jid, so it arrives in the one-to-one chat already open.
        Message message = new Message(StandInSession.ADA_JID, Message.Type.chat);
        message.setBody("Are you there, Ada?");
        grace.sendPacket(message);
        StandInSession.waitFor("Grace's message", () -> StandInSession.texts(chat).contains("Are you there, Ada?"));
        grace.disconnect();
    }

    @Test(timeout = 60000)
    public void theOtherUsersPresenceShowsUnderTheirName() throws Exception {
        ChatActivity chat = open(StandInSession.GRACE_JID);
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.chat_host_toolbar);
        // String.valueOf turns the CharSequence subtitle, null included, into a string comparable
        // with the expected label.
        StandInSession.waitFor("Grace offline", () -> "Offline".equals(String.valueOf(toolbar.getSubtitle())));

        RenriVikConnection grace = standIn.signIn(standIn.server.store.issueTokens(standIn.server.store.user(2))[0]);
        StandInSession.waitFor("Grace available", () -> "Available".equals(String.valueOf(toolbar.getSubtitle())));
        // An away status is an available presence with its mode set to away, which the toolbar
        // shows as "Away".
        Presence away = new Presence(Presence.Type.available);
        away.setMode(Presence.Mode.away);
        grace.sendPacket(away);
        StandInSession.waitFor("Grace away", () -> "Away".equals(String.valueOf(toolbar.getSubtitle())));
        grace.disconnect();
        // Disconnecting the second connection is what sends Grace back to "Offline".
        StandInSession.waitFor("Grace offline again", () -> "Offline".equals(String.valueOf(toolbar.getSubtitle())));
    }
}
