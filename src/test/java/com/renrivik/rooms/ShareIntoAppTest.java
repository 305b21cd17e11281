/*
 * Builds ShareMediaActivity from an ACTION_SEND plain-text intent, picks Lobby in its share-target
 * dialog, then builds ChatActivity from the intent it started and waits for the shared text in the
 * message input. Before each test auto-login is turned on, users are cached, Lobby is stored and
 * it is added to autoJoinList.
 */
package com.renrivik.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.ShareMediaActivity;
import com.renrivik.model.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text shared from another app goes, through the chat picker, into the chosen chat's message field. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        // Set before any activity is built, so the screens read it from the start.
        standIn.app.prefs.autoLogin().set(true);
        standIn.cacheUsers();
        standIn.app.roomRepository.put(Room.newBuilder().id(10).jid(StandInSession.LOBBY_JID).name("Lobby")
                .topic("Say hello").privacy("public").ownerId(1).build()).toBlocking().last();
        // the open chats the picker offers
        standIn.app.autoJoinList.add(StandInSession.LOBBY_JID).toBlocking().last();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void sharedTextLandsInTheChosenChat() throws Exception {
        // A plain-text ACTION_SEND intent aimed at the share screen, with the link as EXTRA_TEXT.
        Intent send = new Intent(standIn.app, ShareMediaActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://looms.example/jacquard");
        ShareMediaActivity share = Robolectric.buildActivity(ShareMediaActivity.class, send).setup().visible().get();
        // The picker is a DialogFragment found by its tag; its rows live in the dialog's own
        // window, so texts and taps search that decor view and not the activity's.
        DialogFragment dialog = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("shareTargetSelectionDialog");
        View picker = dialog.getDialog().getWindow().getDecorView();
        StandInSession.waitFor("the chats", () -> StandInSession.texts(picker).contains("Lobby"));
        StandInSession.tapRow(picker, "Lobby");

        // The chosen chat's intent must carry Lobby's JID, and the share screen finishes once it
        // has handed off.
        Intent chatIntent = standIn.waitForStart(share);
        assertEquals(StandInSession.LOBBY_JID, chatIntent.getStringExtra("jid"));
        assertTrue(share.isFinishing());
        // The chat is built from that intent, so whatever it carries is what fills the message
        // field.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().visible().get();
        EditText input = (EditText) chat.findViewById(R.id.messageInput);
        // Only the exact shared link, with nothing added, counts as the shared text arriving.
        StandInSession.waitFor("the shared text", () -> "https://looms.example/jacquard".equals(input.getText().toString()));
    }
}
