package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.renrivik.R;
import com.renrivik.StandInSession;
import com.renrivik.activities.SettingsActivity;
import com.renrivik.model.RenriVikSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The settings screen reads the push settings from the stand-in and saves a change there. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    /**
     * The key must name a two-state preference inside the fragment with id settings_fragment. If
     * the preference is of any other type, the cast fails.
     */
    private static TwoStatePreference pushSwitch(ActivityController<SettingsActivity> screen, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        return (TwoStatePreference) fragment.findPreference(key);
    }

    @Test(timeout = 60000)
    public void switchesShowTheServersValuesAndAChangeIsSavedThere() throws Exception {
        standIn.connect();
        standIn.fullyConnected();
        // the chats rejoined at connect, which the app saves with its preferences
        standIn.app.isAutoJoinFinished = true;
        // Blocking on the last emission waits until the lobby has been added to the auto-join
        // list.
        standIn.app.autoJoinList.add(StandInSession.LOBBY_JID).toBlocking().last();

        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        final TwoStatePreference invites = pushSwitch(screen, "pushRoomInvites");
        TwoStatePreference mentions = pushSwitch(screen, "pushRoomMentions");
        // on by default here, off on the stand-in
        waitFor("the server's settings", () -> !invites.isChecked());
        assertTrue(mentions.isChecked());

        mentions.performClick();
        // The test waits for the server only after pausing, so the change is expected to be sent
        // once the screen pauses.
        screen.pause();
        waitFor("the change on the server", () -> !standIn.ada.push.get("mention"));
        // The invite switch was not touched and stays off on the server.
        assertFalse(standIn.ada.push.get("room_invite"));
        waitFor("the chats to rejoin on the server",
                () -> Collections.singletonList("lobby").equals(standIn.ada.autoJoin));
    }

    /** A change made before the session has its chat token waits for the token, then is saved. */
    @Test(timeout = 60000)
    public void aChangeMadeBeforeTheTokenIsSavedOnceItComes() throws Exception {
        // The stored session is rebuilt without its auth token, so no token exists when the switch
        // is changed.
        standIn.storeSession(RenriVikSession.newBuilder(standIn.app.getCurrentSession()).authToken(null).build());

        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The switch is changed and the screen paused before any connection, so the save has to
        // wait.
        pushSwitch(screen, "pushRoomMentions").performClick();
        screen.pause();
        standIn.connect();
        standIn.app.api.getStartupIQ(); // it brings the token
        waitFor("the change on the server", () -> !standIn.ada.push.get("mention"));
    }

    @Test(timeout = 60000)
    public void aChangeTheServerRefusesShowsTheServersValueNextTime() throws Exception {
        // This test never connects. The screen loads the settings using the token of the stored
        // session.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        final TwoStatePreference invites = pushSwitch(screen, "pushRoomInvites");
        waitFor("the server's settings", () -> !invites.isChecked());
        // the session's token is revoked meanwhile, so the stand-in refuses the save
        standIn.server.store.revoke(standIn.app.getCurrentSession().authToken.token);
        pushSwitch(screen, "pushRoomMentions").performClick();
        // The screen is torn down completely, so the second screen below starts from scratch.
        screen.pause().stop().destroy();
        // The local preference keeps the off value even though the server refused the save.
        assertFalse(standIn.app.prefs.pushRoomMentions().get());

        standIn.storeSession(standIn.server.store.issueTokens(standIn.ada));
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        final TwoStatePreference mentions = pushSwitch(again, "pushRoomMentions");
        waitFor("the server's value", mentions::isChecked);
        assertTrue(standIn.ada.push.get("mention"));
    }
}
