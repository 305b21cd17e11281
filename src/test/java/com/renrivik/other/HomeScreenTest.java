/*
 * Checks two things the signed-in home screen offers: the feedback sheet and the banner the server
 * sends on connect. Setup connects fully and opens HomeActivity. browserFor registers a handler
 * for a link's VIEW intent, so that opening the link can resolve on the test device. Each test
 * then taps through the UI and checks the VIEW intent that the home activity starts.
 */
package com.renrivik.other;

import static com.renrivik.StandInSession.texts;
import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renrivik.R;
import com.renrivik.RenriVikConnection;
import com.renrivik.StandInSession;
import com.renrivik.activities.HomeActivity;
import com.renrivik.events.XMPPConnectionEstablishedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** What the signed-in home screen offers besides the chats: the feedback sheet and the server's banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private StandInSession standIn;
    private RenriVikConnection connection;
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        connection = standIn.connect();
        standIn.fullyConnected();
        home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(standIn.app)).setup().visible().get();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    /** A browser on the device for the link. */
    private void browserFor(String url) {
        // Robolectric's package manager resolves no activity for an intent until one is added. An
        // empty ResolveInfo is enough to make the VIEW intent for this exact URL resolve.
        shadowOf(standIn.app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
    }

    @Test(timeout = 60000)
    public void feedbackRowOffersSupportAndSuggestionPages() throws Exception {
        // The suggestion page comes from the app's own string resource, so the expected URL
        // follows any change to that resource.
        String suggestions = standIn.app.getString(R.string.feedback_suggestion_url);
        browserFor(suggestions);
        StandInSession.tapDrawerRow(home, standIn.app.getString(R.string.feedback));
        // The sheet appears later, so this polls. The dialog's texts must equal the list exactly
        // and in order, so an extra row or a reordered row fails the test.
        waitFor("the feedback sheet", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).equals(Arrays.asList("Feedback", "Get support", "Suggest a feature")));
        Dialog sheet = ShadowDialog.getLatestDialog();

        StandInSession.tapRow(sheet.getWindow().getDecorView(), "Suggest a feature");
        // waitForStart hands back the intent the home activity started after the tap.
        Intent page = standIn.waitForStart(home);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(suggestions, page.getDataString());
    }

    @Test(timeout = 60000)
    public void serversBannerIsShownOnConnectWithItsLink() throws Exception {
        standIn.server.store.flag = "{\"id\":7,\"color\":\"yellow\",\"title\":\"Maintenance tonight\","
                + "\"body\":\"Chat will be down from 22:00 for an hour.\",\"link_url\":\"https://status.example/\","
                + "\"link_text\":\"Status page\"}";
        browserFor("https://status.example/");
        // as ConnectionService announces the connection it made
        new XMPPConnectionEstablishedEvent(connection).post();
        // containsAll lets the rest of the home screen's text vary; only the three banner strings
        // have to be present.
        waitFor("the banner", () -> texts(home).containsAll(Arrays.asList(
                "Maintenance tonight", "Chat will be down from 22:00 for an hour.", "Status page")));

        // The banner's positive action button opens link_url, and the same URL was registered with
        // browserFor above.
        home.findViewById(R.id.button_flag_action_positive).performClick();
        assertEquals("https://status.example/", standIn.waitForStart(home).getDataString());
    }
}
