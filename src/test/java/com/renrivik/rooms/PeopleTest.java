/*
 * Opens the 1:1 chat with GRACE_JID on a connected StandInSession and waits until the activity's
 * texts include Grace's title, address and handle. Before each test a new session is made and its
 * users are cached, and afterwards it is closed.
 */
package com.renrivik.rooms;

import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A person's profile, fetched from the chat server (profile IQ), on the 1:1 chat's info tab. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        // A new session per test keeps server and cache state from carrying over between tests.
        standIn = new StandInSession();
        standIn.cacheUsers();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void profileIsFetchedFromTheServer() throws Exception {
        // Connects before the screen opens, because the profile only arrives over the live
        // connection.
        standIn.connect();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(standIn.app, StandInSession.GRACE_JID)).setup().visible().get();
        // All three strings must appear together; the 60-second test timeout bounds this wait.
        StandInSession.waitFor("the profile", () -> StandInSession.texts(chat).containsAll(
                Arrays.asList("Rear Admiral", "grace@stand-in.test", "@Grace")));
    }
}
