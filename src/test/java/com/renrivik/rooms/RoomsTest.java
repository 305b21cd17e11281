/*
 * Drives room features through real activities built by Robolectric, checking results both on the
 * screens and in standIn.server.store or the app's roomRepository. Before each test the repository
 * is seeded with Lobby (id 10, public) and Engines (id 11, private), both with owner 1, and the
 * users are cached. Each test opens a screen, taps through it and waits on the asynchronous
 * results with StandInSession.waitFor. An intent a screen fires is caught with waitForStart and
 * used to build the next activity by hand, because Robolectric does not launch started activities.
 */
package com.renrivik.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.RenriVikConnection;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.CreateRoomActivity;
import com.renrivik.activities.InviteConfirmActivity;
import com.renrivik.activities.InviteUsersActivity;
import com.renrivik.model.Room;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Rooms are created, their topic changed, people invited and members listed through the app's screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        // toBlocking().last() waits for the RxJava put to finish, so the rows exist before any
        // screen reads them.
        standIn.app.roomRepository.put(Room.newBuilder().id(10).jid(StandInSession.LOBBY_JID).name("Lobby")
                .topic("Say hello").privacy("public").ownerId(1).build()).toBlocking().last();
        standIn.app.roomRepository.put(Room.newBuilder().id(11).jid(StandInSession.ENGINES_JID).name("Engines")
                .topic("Difference and analytical").privacy("private").ownerId(1).build()).toBlocking().last();
        standIn.cacheUsers();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void createdRoomIsStoredAndOpened() throws Exception {
        CreateRoomActivity screen = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText("Engines");
        screen.findViewById(R.id.create).performClick();
        // The first attempt uses "Engines", the name of a seeded room, so the screen must refuse
        // it with the room_exists toast.
        StandInSession.waitFor("the name refused", () -> ShadowToast.showedToast(screen.getString(R.string.room_exists)));
        // Runs the click handler's posted re-enabling, so the button takes the next click.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // After the refusal no dialog may be left showing over the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) screen.findViewById(R.id.name)).setText("Looms");
        ((EditText) screen.findViewById(R.id.topic)).setText("Jacquard cards");
        // Clicking the private description selects private; the check against the server's copy of
        // the room below confirms it.
        screen.findViewById(R.id.privacy_private_desc).performClick();
        screen.findViewById(R.id.create).performClick();

        // Returns the intent the screen started, which the assertions below inspect in place of a
        // launched activity.
        Intent chat = standIn.waitForStart(screen);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String jid = chat.getStringExtra("jid");
        assertEquals("1_looms@conf.stand-in.test", jid);
        assertEquals("private", standIn.server.store.roomByJid(jid).privacy);
        assertEquals("Jacquard cards", standIn.app.roomRepository.get(jid).toBlocking().first().topic);
        // The creation screen finishes itself once the chat is opened.
        assertTrue(screen.isFinishing());
    }

    /** From the chat's menu; the topic is saved on the server, and one it refuses keeps the dialog up with its message. */
    @Test(timeout = 60000)
    public void topicIsChangedFromTheChatMenu() throws Exception {
        AlertDialog dialog = openTopicDialog();
        StringBuilder tooLong = new StringBuilder();
        // 26 rounds of ten digits make 260 characters, past the 250 the refusal message names.
        for (int i = 0; i < 26; i++) {
            tooLong.append("0123456789");
        }
        ((EditText) dialog.findViewById(R.id.set_topic_edittext)).setText(tooLong);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the refusal", () -> ShadowToast.showedToast("Topic must be 250 characters or fewer"));
        // A refused topic leaves the dialog open and room 10's topic on the server unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("Say hello", standIn.server.store.room(10).topic);

        ((EditText) dialog.findViewById(R.id.set_topic_edittext)).setText("  Looms and engines ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Looms and engines", standIn.server.store.room(10).topic);
    }

    /** From the chat's menu through the people picker and the confirmation; the invitee's client gets it. */
    /** The topic dialog, recreated with its screen (as on a rotation), still changes its room's topic. */
    @Test(timeout = 60000)
    public void topicDialogKeepsItsRoomWhenTheScreenIsRecreated() throws Exception {
        // Keeps the controller rather than the activity so the screen can be recreated below.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(standIn.app, StandInSession.LOBBY_JID)).setup().visible();
        StandInSession.tapMenuItem(screen.get(), R.id.chat_change_topic);
        StandInSession.waitFor("the topic dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Destroys and rebuilds the activity; the dialog fetched next is the latest one, which
        // must still name Lobby in its title and save to room 10.
        screen.recreate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Topic of Lobby", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.set_topic_edittext)).setText("Looms");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the topic on the server", () -> "Looms".equals(standIn.server.store.room(10).topic));
    }

    @Test(timeout = 60000)
    public void invitedPersonGetsTheInvitation() throws Exception {
        standIn.connect();
        // Opens a second connection as user 3, signing in with the first token issued for that
        // user.
        RenriVikConnection alan = standIn.signIn(standIn.server.store.issueTokens(standIn.server.store.user(3))[0]);
        // The collector is registered before the invitation is sent, so the message is buffered
        // for nextResult below.
        PacketCollector alansMessages = alan.createPacketCollector(new PacketTypeFilter(Message.class));

        ChatActivity chat = openChat(StandInSession.ENGINES_JID);
        StandInSession.tapMenuItem(chat, R.id.chat_invite_people);
        Intent pick = standIn.waitForStart(chat);
        // The picker is built from the intent the chat started, since Robolectric does not launch
        // it.
        InviteUsersActivity picker = Robolectric.buildActivity(InviteUsersActivity.class, pick).setup().visible().get();
        StandInSession.waitFor("the people", () -> StandInSession.texts(picker).contains("Alan Turing @alan"));
        // Selects Alan's row; Send then passes the selection on to the confirmation screen.
        StandInSession.tapRow(picker, "Alan Turing");
        picker.findViewById(R.id.send).performClick();

        InviteConfirmActivity confirm = Robolectric.buildActivity(InviteConfirmActivity.class,
                standIn.waitForStart(picker)).setup().get();
        ((EditText) confirm.findViewById(R.id.invite_message)).setText("See the engine");
        confirm.findViewById(R.id.send).performClick();
        // The confirmation screen finishes as soon as Send is clicked.
        assertTrue(confirm.isFinishing());

        // Waits up to 10 seconds for the first message to reach Alan's connection.
        Message invitation = (Message) alansMessages.nextResult(10000);
        // The invitation arrives from the room's JID, with the typed text somewhere in its XML.
        assertEquals(StandInSession.ENGINES_JID, invitation.getFrom());
        assertTrue(invitation.toXML(), invitation.toXML().contains("See the engine"));
        // Besides the message, the server must now list user 3 among the room's members.
        assertTrue(standIn.server.store.roomByJid(StandInSession.ENGINES_JID).members.contains(3));
        // Closes the extra connection this test opened.
        alan.disconnect();
    }

    @Test(timeout = 60000)
    public void ownerDeletesTheRoomFromTheChatMenu() throws Exception {
        ChatActivity chat = openChat(StandInSession.ENGINES_JID);
        StandInSession.tapMenuItem(chat, R.id.chat_delete_room);
        // The test passes only once the server's store no longer has the room; the chat must then
        // be finishing.
        StandInSession.waitFor("the room gone at the server",
                () -> standIn.server.store.roomByJid(StandInSession.ENGINES_JID) == null);
        assertTrue(chat.isFinishing());
    }

    /** The room's info tab lists its topic and, for a private room, its members from the server. */
    @Test(timeout = 60000)
    public void roomInfoShowsTopicAndMembers() throws Exception {
        ChatActivity chat = openChat(StandInSession.ENGINES_JID);
        StandInSession.waitFor("the members", () -> StandInSession.texts(chat).containsAll(
                Arrays.asList("Difference and analytical", "Grace Hopper")));
        // Alan Turing is not a member of Engines in this fresh session, so he must not be listed.
        assertFalse(StandInSession.texts(chat).contains("Alan Turing"));
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so menus and views
     * respond to clicks.
     */
    private ChatActivity openChat(String jid) {
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(standIn.app, jid))
                .setup().visible().get();
    }

    /**
     * Opens Lobby's chat and returns the change-topic dialog once it has appeared.
     */
    private AlertDialog openTopicDialog() throws Exception {
        ChatActivity chat = openChat(StandInSession.LOBBY_JID);
        StandInSession.tapMenuItem(chat, R.id.chat_change_topic);
        StandInSession.waitFor("the topic dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
