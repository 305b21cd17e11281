/*
 * Checks that a room link arriving in a message is handed to the app's own URI handler and that
 * the open chat switches to that room. The test opens the chat with Grace and waits for its
 * history first. A second connection, signed in as user 2, then sends Ada a message whose XHTML
 * body carries a renrivik room link. The test finds the link span in the shown message, clicks it,
 * and checks which activity the resulting intent resolves to. Finally it starts UriHandlerActivity
 * with that intent and waits for the chat's JID to become the Engines room.
 */
package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.renrivik.RenriVikConnection;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.UriHandlerActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.XHTMLExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link to a room inside a message goes to the app's own link handler, which opens that room. */
@RunWith(RobolectricTestRunner.class)
public class LinkInMessageTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        standIn.cacheUsers();
        standIn.connect();
        standIn.fullyConnected();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void roomLinkInAMessageOpensThatRoom() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(standIn.app, StandInSession.GRACE_JID)).setup().visible().get();
        // the history first: the stand-in's REST history keeps no HTML, so a later load would show the message without its link
        waitFor("the history", () -> StandInSession.texts(chat).contains("Ada, have you got a minute?"));
        // issueTokens returns an array, and its first element is used to sign in a separate
        // connection as user 2, the sender of the message.
        RenriVikConnection grace = standIn.signIn(standIn.server.store.issueTokens(standIn.server.store.user(2))[0]);
        Message message = new Message(StandInSession.ADA_JID, Message.Type.chat);
        // The plain body carries the same words with no link. The link exists only in the XHTML
        // extension added below.
        message.setBody("Come to Engines");
        XHTMLExtension html = new XHTMLExtension();
        html.addBody("<body xmlns='http://www.w3.org/1999/xhtml'>Come to "
                + "<a href='renrivik://renrivik.com/room/Engines'>Engines</a></body>");
        message.addExtension(html);
        grace.sendPacket(message);

        // One-element arrays let the polling lambda hand the span and the view out, because a
        // lambda can only capture effectively final locals.
        final URLSpan[] link = new URLSpan[1];
        final TextView[] shown = new TextView[1];
        waitFor("the link in the message", () -> {
            shown[0] = (TextView) StandInSession.find(chat.getWindow().getDecorView(), "Come to");
            // If the view is not there yet, or its text has no styling, the array is empty and the
            // poll tries again.
            URLSpan[] spans = shown[0] != null && shown[0].getText() instanceof Spanned
                    ? ((Spanned) shown[0].getText()).getSpans(0, shown[0].length(), URLSpan.class) : new URLSpan[0];
            link[0] = spans.length > 0 ? spans[0] : null;
            return link[0] != null;
        });
        // Clicking the span the way the view would starts a VIEW intent for the link's URL.
        link[0].onClick(shown[0]);
        Intent view = standIn.waitForStart(chat);
        // Resolving the intent through the package manager shows that the app's own handler, not
        // some other activity, is the one chosen for the renrivik URL.
        assertEquals(UriHandlerActivity.class.getName(),
                standIn.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // the chat screen in front switches to the room
        Robolectric.buildActivity(UriHandlerActivity.class, view).setup();
        waitFor("the room", () -> StandInSession.ENGINES_JID.equals(chat.getJid()));
        // The second connection opened for the sender is closed here, separately from the
        // session's own cleanup.
        grace.disconnect();
    }
}
