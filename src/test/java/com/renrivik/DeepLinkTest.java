/*
 * Signs in and caches room 42 and user 7, then opens deep links through UriHandlerActivity. It
 * checks which chat activity Robolectric saw started and which jid the app keeps as pending. A
 * link counts as opening a chat when any extra of the started intent equals the expected jid.
 */
package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.Room;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.repositories.SessionRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link to a room or a user, opened while signed in, opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String ROOM_JID = "1_dev@conf.example.test";
    private static final String USER_JID = "1_7@chat.example.test";

    private RenriVikApplication app;

    @Before
    public void signInWithCachedRoomAndUser() {
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        RenriVikSession session = RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid("1_5@chat.example.test").userId(5).groupId(1).build())
                .sessionType(RenriVikSession.SessionType.SERVER_OAUTH)
                .build();
        // Waiting for the first emission stores the session before the test starts.
        new SessionRepository(app.cache, app.prefs, new SessionDataMapper(app.crypto))
                .setActiveSession(session).toBlocking().first();
        app.roomRepository.put(Room.newBuilder().id(42).jid(ROOM_JID).name("Dev").build()).toBlocking().first();
        // The mention name "ann" matches the /user/@ann link tested below.
        app.cache.users().add(UserData.newBuilder().id(7).jid(USER_JID).name("Ann Lee").mentionName("ann")
                .email("ann@example.test").build()).toBlocking().first();
    }

    private Intent open(String link) {
        Robolectric.buildActivity(UriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // The app's shadow records the started intent, and null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpensChat(Intent chat, String jid) {
        boolean carriesJid = false;
        // Key names are not checked: any extra whose string value equals the jid counts.
        for (String key : chat.getExtras().keySet()) {
            carriesJid |= jid.equals(String.valueOf(chat.getExtras().get(key)));
        }
        assertTrue(chat + " should open " + jid, carriesJid);
    }

    @Test
    public void roomAndUserLinksOpenThatChat() {
        // The links are opened in the signed-in state set up above.
        assertTrue(app.isSignedIn());

        assertOpensChat(open("renrivik://renrivik.com/room/42"), ROOM_JID);
        // The room link also leaves its jid as the app's pending chat.
        assertEquals(ROOM_JID, app.getPendingChatJid());

        assertOpensChat(open("renrivik://renrivik.com/user/@ann"), USER_JID);
        assertEquals(USER_JID, app.getPendingChatJid());

        // An id too long for a number is looked up as a name, and no such room opens.
        assertNull(open("renrivik://renrivik.com/room/12345678901"));
        // The failed link leaves the pending jid from the user link unchanged.
        assertEquals(USER_JID, app.getPendingChatJid());
    }
}
