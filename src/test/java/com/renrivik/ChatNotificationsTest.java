/*
 * Drives the app's chat notification flow under Robolectric, with a signed-in user and one cached
 * room. Room messages go straight into each MessageGateway, and a push payload goes into
 * PushNotificationsService. The test then polls the shadow NotificationManager for the room's
 * notification id until its big text holds the expected words. Pending intents from that
 * notification are replayed into DismissService and NotificationRoutingService. An interceptor
 * swapped into HttpApi captures the REST calls that the reply makes.
 */
package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renrivik.api.HttpApi;
import com.renrivik.events.Event;
import com.renrivik.gcm.PushNotificationsService;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.FixedTokens;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.Room;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.repositories.SessionRepository;
import com.renrivik.services.DismissService;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.MessageGateway;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Chat notifications: one posted for an incoming room message and reset by the dismiss service, an
 * inline reply sent through the routing service, and a push turned into a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {

    private static final String ROOM_JID = "1_dev@conf.example.test";
    /**
     * This id matches the chat-id of the push and the path that the inline reply is posted to.
     */
    private static final int ROOM_ID = 42;

    private RenriVikApplication app;
    /**
     * The room's notification is expected under this id, which is the room jid hashed with the
     * notification manager's salt.
     */
    private int chatId;

    @Before
    public void signedInWithARoom() {
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // The bus is static and outlives each test's app: a fresh one keeps earlier apps'
        // notification managers from answering this test's messages.
        Event.eventBus = new EventBus();
        // The fresh bus has no subscribers until the app's notification manager is registered
        // here.
        Event.eventBus.register(app.notificationManager);
        RenriVikSession session = RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid("1_5@chat.example.test").userId(5).groupId(1).build())
                .sessionType(RenriVikSession.SessionType.SERVER_OAUTH)
                .build();
        // toBlocking().last() waits for the session to be stored before the test goes on.
        new SessionRepository(app.cache, app.prefs, new SessionDataMapper(app.crypto))
                .setActiveSession(session).toBlocking().last();
        // The cached room supplies the name "Dev" that the push test expects as the notification
        // title.
        app.roomRepository.put(Room.newBuilder().id(ROOM_ID).jid(ROOM_JID).name("Dev").privacy("public").build()).toBlocking().last();
        app.prefs.autoLogin().set(true);
        app.prefs.stayConnected().set(true);
        app.prefs.notifyForAllRoomMessages().set(true);
        chatId = JIDUtils.getHashedJid(ROOM_JID, RenriVikNotificationManager.CHAT_NOTIFICATION_SALT);
    }

    @After
    public void restoreBus() {
        // This puts the default bus back for later tests.
        Event.eventBus = EventBus.getDefault();
    }

    @Test
    public void incomingMessageIsNotifiedAndDismissalStartsAFreshStack() throws Exception {
        receive("first");
        Notification chat = awaitNotification(chatId, "first");

        // Swiping the notification away sends its delete intent to the dismiss service.
        Robolectric.buildService(DismissService.class).create().get().onHandleIntent(savedIntent(chat.deleteIntent));

        // After the dismissal, a second message arrives for the same room and so the same id.
        receive("second");
        Notification next = awaitNotification(chatId, "second");
        // Only the second message is in the big text, so the dismissal dropped the earlier one,
        // and the sender name comes from the resource part of the room jid.
        assertEquals("Ann Lee: second", bigText(next));
    }

    @Test
    public void inlineReplyIsSentToTheRoomAndClearsTheNotification() throws Exception {
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // The client must be swapped before the reply is handled, so that the reply's call reaches
        // the interceptor.
        answerApiCalls(app.httpApi, posted);
        receive("lunch?");
        Notification chat = awaitNotification(chatId, "lunch?");

        // The test treats actions[0] as the reply action, and its saved intent is what tapping it
        // would send.
        Intent reply = savedIntent(chat.actions[0].actionIntent);
        Bundle typed = new Bundle();
        typed.putString(RenriVikNotificationManager.REMOTE_INPUT_REPLY_KEY, "on my way");
        // The typed text is added under the reply key, as the system does for an inline reply.
        RemoteInput.addResultsToIntent(chat.actions[0].getRemoteInputs(), reply, typed);
        Robolectric.buildService(NotificationRoutingService.class).create().get().onHandleIntent(reply);

        // The test expects the room's message path with a JSON body holding the typed text, e.g.
        // /v2/room/42/message.
        assertEquals("/v2/room/" + ROOM_ID + "/message {\"message\":\"on my way\"}", posted.poll(5, TimeUnit.SECONDS));
        // The notification must be gone once the reply is sent.
        assertNull(shadowOf(notificationManager()).getNotification(chatId));
    }

    @Test
    public void pushMessageBecomesANotification() throws Exception {
        // Group 1 matches the push's group-id and the signed-in user's group.
        app.prefs.groupId().set(1);
        app.prefs.pushRoomMentions().set(true);
        RemoteMessage push = new RemoteMessage.Builder("renrivik@gcm.example.test")
                .addData("event", "mention")
                .addData("target_jid", ROOM_JID + "/Ann Lee")
                .addData("title", "Ann Lee mentioned you in the room \"Dev\"")
                .addData("message", "@me look")
                .addData("ticker", "Ann Lee: @me look")
                .addData("chat-id", String.valueOf(ROOM_ID))
                .addData("group-id", "1")
                .build();

        Robolectric.buildService(PushNotificationsService.class).create().get().onMessageReceived(push);

        Notification chat = awaitNotification(chatId, "Ann Lee: @me look");
        // The title is the cached room's name, not the push's title field.
        assertEquals("Dev", chat.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * This delivers a stanza from the room, with resource "Ann Lee", to the signed-in user through
     * every MessageGateway the component has.
     */
    private void receive(String body) {
        Message message = new Message();
        message.setFrom(ROOM_JID + "/Ann Lee");
        message.setTo("1_5@chat.example.test");
        message.setBody(body);
        for (PacketGateway gateway : app.getComponent().getGateways()) {
            if (gateway instanceof MessageGateway) {
                ((MessageGateway) gateway).processPacket(message);
            }
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Notifications are built on the event bus's background thread. */
    private Notification awaitNotification(int id, String text) throws InterruptedException {
        // The loop makes up to 100 tries 50 ms apart, about 5 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            Notification n = shadowOf(notificationManager()).getNotification(id);
            if (n != null && bigText(n).contains(text)) {
                return n;
            }
            // Tasks posted to the main looper run between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no notification " + id + " with " + text);
    }

    private static String bigText(Notification n) {
        // A notification without big text fails here rather than with a null pointer.
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        assertNotNull(text);
        return text.toString().trim();
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        assertNotNull(pendingIntent);
        // Replaying this intent into a service is how the tests act out a swipe or a tap.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** Points the app's REST client at an interceptor that records each call and answers it. */
    private static void answerApiCalls(HttpApi httpApi, final BlockingQueue<String> calls) throws Exception {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Buffer body = new Buffer();
                // Calls without a body record just the path and a trailing space.
                if (request.body() != null) {
                    request.body().writeTo(body);
                }
                // Each call is recorded as the encoded path, a space and the UTF-8 body.
                calls.add(request.url().encodedPath() + " " + body.readUtf8());
                // Every call gets 200 with a message id and a timestamp, whatever its path.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"id\": \"m-1\", \"timestamp\": \"2016-02-09T15:35:49.035559+00:00\"}"))
                        .build();
            }
        }).build();
        // httpClient is private, so reflection puts in a client built on the recording
        // OkHttpClient.
        Field field = HttpApi.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        field.set(httpApi, RenriVikClient.with("https://chat.example.test", new FixedTokens()).client(http).build());
    }
}
