package com.renrivik.other;

import static com.renrivik.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.model.Emoticon;
import com.renrivik.view.ChatInputWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's emoticons, fetched at connect, are offered in the chat input and shown inside messages. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsTest {

    private StandInSession standIn;

    @Before
    public void connect() throws Exception {
        standIn = new StandInSession();
        RenriVikApplication.initializeProviders();
        standIn.connect();
        // as the startup answer's handling asks for them
        standIn.app.api.getEmoticonIQ();
        // The prefix is set only when the emoticon answer has been processed, so polling for it
        // keeps each test from starting before the emoticons exist.
        final String prefix = "https://" + standIn.server.httpsHost() + "/img/emoticons";
        waitFor("the emoticons", () -> prefix.equals(standIn.app.prefs.emoticonPathPrefix().get()));
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void emoticonsFromTheServerAreOfferedInTheInput() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the widget is constructed, because views take their theme from
        // the context they are created in.
        activity.setTheme(R.style.RenrivikTheme);
        FrameLayout content = new FrameLayout(activity);
        ChatInputWidget input = new ChatInputWidget(activity);
        content.addView(input);
        activity.setContentView(content);
        input.setContentViewGroup(content);

        final GridView offered = (GridView) content.findViewById(R.id.emoticon_list);
        // An empty adapter means the emoticons have not reached the list yet, so the test polls
        // until there is at least one entry.
        waitFor("the emoticon list", () -> offered.getAdapter().getCount() > 0);

        EditText text = (EditText) input.findViewById(R.id.messageInput);
        text.setText("nice (sm");
        // The cursor goes to the end of the text, where typing would leave it.
        text.setSelection(text.length());
        assertEquals(View.VISIBLE, offered.getVisibility());
        assertEquals(1, offered.getAdapter().getCount());
        assertEquals("smile", ((Emoticon) offered.getAdapter().getItem(0)).shortcut);

        // Tapping the single entry replaces the partial "(sm" with the full "(smile)" plus a
        // trailing space.
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        assertEquals("nice (smile) ", text.getText().toString());
    }

    @Test(timeout = 60000)
    public void emoticonInAMessageIsShownAsTheServersPicture() throws Exception {
        standIn.cacheUsers();
        standIn.fullyConnected();
        standIn.server.store.post(StandInSession.ADA_JID, 2, "Well done (smile)", null);
        Activity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(standIn.app, StandInSession.GRACE_JID)).setup().visible().get();
        // The poll passes only when the "Well done" message view holds exactly one ImageSpan and
        // that span's drawable is a BitmapDrawable.
        waitFor("the picture in the message", () -> {
            TextView message = (TextView) StandInSession.find(chat.getWindow().getDecorView(), "Well done");
            // Until the message view exists, an empty string stands in for its text, which gives
            // zero spans and lets the poll go on.
            CharSequence text = message == null ? "" : message.getText();
            ImageSpan[] pictures = text instanceof Spanned
                    ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class) : new ImageSpan[0];
            return pictures.length == 1 && pictures[0].getDrawable() instanceof BitmapDrawable;
        });
    }
}
