/*
 * Checks that turning off notifications for all room messages silences a plain room message while
 * a mention still notifies. Setup does not connect. It installs a fresh event bus with the app's
 * notification manager registered, stores the Lobby room, and sets the preferences, including the
 * one under test. receive builds a message from a lobby occupant and passes it straight to each
 * MessageGateway. awaitNotification polls Robolectric's notification manager for the room's
 * notification id until a deadline passes.
 */
package com.renrivik.other;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.renrivik.StandInSession;
import com.renrivik.events.Event;
import com.renrivik.model.Room;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.PacketGateway;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With notifications for all room messages off, a plain room message notifies no one; a mention still does. */
@RunWith(RobolectricTestRunner.class)
public class QuietRoomTest {

    /**
     * The room's JID is also the input hashed into the notification id that the test looks for.
     */
    private static final String LOBBY = "1_lobby@conf.stand-in.test";

    private StandInSession account;

    @Before
    public void signIn() throws Exception {
        account = new StandInSession();
        // the bus is static and outlives each test's app
        Event.eventBus = new EventBus();
        // Registering the notification manager on the new bus lets the events raised by the
        // gateways reach it.
        Event.eventBus.register(account.app.notificationManager);
        // Blocking on the last emission makes sure the room is stored before any message arrives
        // for it.
        account.app.roomRepository.put(Room.newBuilder().id(10).jid(LOBBY).name("Lobby").privacy("public").build())
                .toBlocking().last();
        account.app.prefs.autoLogin().set(true);
        account.app.prefs.stayConnected().set(true);
        // This is the setting under test: it is off for every room message, but mentions are still
        // expected to notify.
        account.app.prefs.notifyForAllRoomMessages().set(false);
    }

    @After
    public void stop() throws Exception {
        // The default bus is put back so the replacement bus does not outlive this test.
        Event.eventBus = EventBus.getDefault();
        account.close();
    }

    @Test(timeout = 60000)
    public void plainMessageInAQuietRoomIsNotNotifiedButAMentionIs() throws Exception {
        // The notification id is derived from the room JID and the chat salt with the same hashing
        // helper, so it matches the id the notification is posted under.
        int chatId = JIDUtils.getHashedJid(LOBBY, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
        receive("just chatting");
        // The absence of a notification can only be shown by waiting out the whole 2000 ms window.
        assertNull(awaitNotification(chatId, 2000));

        receive("@Ada have a look");
        assertNotNull(awaitNotification(chatId, 10000));
    }

    private void receive(String body) {
        Message message = new Message();
        // The sender is the room JID with the occupant's nickname as its resource, and the
        // recipient is the account's chat JID.
        message.setFrom(LOBBY + "/Grace Hopper");
        message.setTo("1_1@chat.stand-in.test");
        message.setBody(body);
        // Every gateway that is a MessageGateway gets the packet directly, without going through a
        // network connection.
        for (PacketGateway gateway : account.app.getComponent().getGateways()) {
            if (gateway instanceof MessageGateway) {
                ((MessageGateway) gateway).processPacket(message);
            }
        }
    }

    /** Notifications are built on the event bus's background thread. */
    private Notification awaitNotification(int id, long millis) throws InterruptedException {
        NotificationManager manager = (NotificationManager) account.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each pass checks for the notification, runs pending main-looper work, then sleeps 50 ms.
        // Null is returned once the deadline has passed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Notification n = shadowOf(manager).getNotification(id);
            if (n != null) {
                return n;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return null;
    }
}
