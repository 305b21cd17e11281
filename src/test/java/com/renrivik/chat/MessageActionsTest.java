/*
 * Runs a ChatActivity under Robolectric against the in-process server of a StandInSession and
 * checks the actions on a user's own messages: retrying a send whose echo never came back,
 * editing, copying, quoting and deleting, an edit dialog that survives recreation of its activity,
 * and copying an integration card. Each test starts signed in with the conversation open and its
 * history loaded. The tests then drive the screen through a few helpers: send types and clicks,
 * row finds a message's list item by its exact text, and act long-presses a row and picks an entry
 * from the bottom sheet. Results are checked both on screen and in the history the server stores.
 */
package com.renrivik.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.RenriVikConnection;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.stubserver.ChatStore;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** What one does with one's own messages in a chat: a send that is never confirmed, edit, delete, copy, quote; and with an integration's card. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * Owns the app and the server store; every test reads the server through it, and it is closed
     * after each test.
     */
    private StandInSession standIn;
    /**
     * Kept so a test can recreate the activity, as a rotation would.
     */
    private ActivityController<ChatActivity> screen;
    /**
     * The current activity instance; it must be reassigned after screen.recreate(), because the
     * old instance is destroyed.
     */
    private ChatActivity chat;

    @Before
    public void openChatWithGrace() throws Exception {
        standIn = ChatScreenTest.signedIn();
        // The activity is taken all the way to visible so its views are attached to a window; find
        // only matches views whose isShown() is true.
        screen = Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(standIn.app, StandInSession.GRACE_JID))
                .setup().visible();
        chat = screen.get();
        // Every test starts only once a known history line is on screen, so row lookups and the
        // final check of the delete test can rely on the history being loaded.
        StandInSession.waitFor("the history", () -> StandInSession.texts(chat).contains("Ada, have you got a minute?"));
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    private List<ChatStore.Message> onServer() {
        // The tests treat this list as ordered oldest to newest, so the last element is the newest
        // stored message.
        return standIn.server.store.history(StandInSession.GRACE_JID, standIn.server.store.user(1), Long.MAX_VALUE, 50);
    }

    private ChatStore.Message lastOnServer() {
        List<ChatStore.Message> messages = onServer();
        // Throws on an empty history; the tests only call it after the preloaded history and their
        // own sends are stored.
        return messages.get(messages.size() - 1);
    }

    private void send(String text) throws Exception {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        // The click is made only once the send button reports itself enabled after the text
        // change.
        StandInSession.waitFor("Send to enable", () -> chat.findViewById(R.id.sendButton).isEnabled());
        chat.findViewById(R.id.sendButton).performClick();
    }

    /** The row of the message list that shows the text. */
    private View row(String text) {
        // Searches the whole window, not just the list, for a shown TextView whose text equals the
        // given text exactly.
        View view = find(chat.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the ancestor whose direct parent is the
        // RecyclerView, which is the list item; the result is null when no shown view carries the
        // text.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children, returning the first match; hidden views never
        // match, so a copy of the text in a view that is not shown is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof check in the loop condition makes plain views run no iterations and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean confirmed(String text) {
        View row = row(text);
        // A message counts as confirmed only when its text view is at full alpha and the row's
        // fail button is hidden; a missing row is simply not confirmed yet.
        return row != null && find(row, text).getAlpha() == 1f && !row.findViewById(R.id.fail_button).isShown();
    }

    /** Sends the text with message editing on, and gives its id once the server confirms it. */
    private String sendEditable(String text) throws Exception {
        standIn.app.api.getStartupIQ(); // its features turn message editing on
        send(text);
        // Waiting for the confirmation first guarantees the newest stored message is this one, so
        // its mid can be read as the id later edits and deletes refer to.
        StandInSession.waitFor("the message confirmed", () -> confirmed(text));
        return lastOnServer().mid;
    }

    /** Long-presses the message and picks the action from the sheet that opens. */
    private void act(String text, String action) throws Exception {
        row(text).performLongClick();
        // The sheet opens asynchronously after the long press, so its showing state is polled
        // rather than read once.
        StandInSession.waitFor("the message sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        pick(ShadowDialog.getLatestDialog(), action);
    }

    /** Picks the entry of a bottom sheet (its grid has no rows laid out here). */
    private static void pick(Dialog sheet, String action) {
        // Entries are read from the adapter, not from child views, because the grid has no
        // laid-out children under Robolectric.
        AdapterView<?> grid = (AdapterView<?>) sheet.findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // getTitle returns a CharSequence, hence contentEquals rather than equals.
            if (action.contentEquals(((MenuItem) grid.getItemAtPosition(i)).getTitle())) {
                // No view is passed since none is laid out; idling the main looper afterwards runs
                // whatever the click posted before the caller continues.
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Failing with the action's name makes a renamed or missing menu entry obvious in the
        // report.
        fail("no " + action + " in the sheet");
    }

    /**
     * The timeout bounds every waitFor loop in the test, so a confirmation that never comes fails
     * the test instead of hanging it.
     */
    @Test(timeout = 60000)
    public void unconfirmedMessageFailsAndIsConfirmedWhenRetried() throws Exception {
        // as the app sets it from a connection whose ping timeout is short
        standIn.app.prefs.connectionTimeoutDurationMilliseconds().set(1000);
        // The server keeps the message but stops echoing it, so the client never sees the send
        // confirmed; with the one-second timeout set above, the row soon offers a retry.
        standIn.server.store.withholdEchoes = true;
        // Counted before sending so the final check measures only what this test adds.
        int before = onServer().size();
        send("Is this getting through?");
        StandInSession.waitFor("the retry offer", () -> row("Is this getting through?") != null
                && row("Is this getting through?").findViewById(R.id.fail_button).isShown());

        // Echoes are turned back on before retrying, so the retried copy can be confirmed.
        standIn.server.store.withholdEchoes = false;
        row("Is this getting through?").findViewById(R.id.fail_button).performClick();
        // Tapping the fail button opens an alert, and its positive button performs the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the retried message confirmed", () -> confirmed("Is this getting through?"));
        // Both the withheld original and the retry are stored, so the history grows by two: with,
        // for example, five messages before, seven are expected.
        assertEquals(before + 2, onServer().size());
    }

    @Test(timeout = 60000)
    public void ownMessageIsEditedDeletedCopiedAndQuoted() throws Exception {
        String original = sendEditable("See you at noon");

        act("See you at noon", "Edit");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_messagedialog_editbox)).setText("See you at one");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the edit shown", () -> StandInSession.texts(chat).contains("See you at one"));
        // An edit is stored as a new message that carries the new body and names the original's
        // mid in replaces; it does not overwrite the original.
        assertEquals("See you at one", lastOnServer().body);
        assertEquals(original, lastOnServer().replaces);
        // Only the edited text remains on screen; the old text is replaced rather than shown
        // beside it.
        assertFalse(StandInSession.texts(chat).contains("See you at noon"));

        act("See you at one", "Copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        act("See you at one", "Quote");
        // Quoting puts the message into the input behind a /quote prefix instead of sending it.
        assertEquals("/quote See you at one", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());

        // After the edit the newest stored message is the edit itself, so the deletion is expected
        // to replace the edit's mid, not the original's.
        String edited = lastOnServer().mid;
        act("See you at one", "Delete message");
        Dialog sheet = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the sheet's animation delay
        // Picking Delete message opens a second sheet to confirm; it is recognised as any latest
        // dialog other than the first sheet.
        StandInSession.waitFor("the delete confirmation", () -> ShadowDialog.getLatestDialog() != sheet);
        pick(ShadowDialog.getLatestDialog(), "Delete message");
        // A deletion is stored as a message with an empty body that replaces the deleted one.
        StandInSession.waitFor("the deletion on the server", () -> lastOnServer().body.isEmpty());
        assertEquals(edited, lastOnServer().replaces);
        StandInSession.waitFor("the message gone", () -> !StandInSession.texts(chat).contains("See you at one"));
        // Only the deleted message leaves the screen; the history around it stays.
        assertTrue(StandInSession.texts(chat).contains("Ada, have you got a minute?"));
    }

    /** The edit dialog, recreated with its screen (as on a rotation) while its box is empty, still edits its message. */
    @Test(timeout = 60000)
    public void editDialogKeepsItsMessageWhenTheScreenIsRecreated() throws Exception {
        String original = sendEditable("See you at noon");

        // The box is emptied before recreation, so the restored dialog cannot rely on the box's
        // text to know which message it edits.
        act("See you at noon", "Edit");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_messagedialog_editbox)).setText("");
        screen.recreate();
        // recreate() destroys the old activity, so later lookups need the new instance.
        chat = screen.get();
        // After recreation the latest alert dialog is the restored edit dialog.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_messagedialog_editbox)).setText("See you at two");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.waitFor("the edit on the server", () -> "See you at two".equals(lastOnServer().body));
        // The edit made from the restored dialog still replaces the original message's mid.
        assertEquals(original, lastOnServer().replaces);
    }

    @Test(timeout = 60000)
    public void integrationCardWithoutALinkIsTappedAndCopied() throws Exception {
        // A second connection signs in as user 2 with the first token the store issues, so the
        // card arrives as a message from someone else.
        RenriVikConnection grace = standIn.signIn(standIn.server.store.issueTokens(standIn.server.store.user(2))[0]);
        Message message = new Message(StandInSession.ADA_JID, Message.Type.chat);
        message.setBody("Build 42 passed");
        // The extension carries a system message whose card has a title and a link style but no
        // URL.
        message.addExtension(new PacketExtension() {
            @Override public String getElementName() { return "x"; }
            @Override public String getNamespace() { return "http://renrivik.com/protocol/muc#room"; }
            @Override public String toXML() {
                return "<x xmlns='http://renrivik.com/protocol/muc#room'><type>system</type><message_format>text</message_format><card><raw>"
                        + "{\"style\":\"link\",\"title\":\"Build 42\"}</raw></card></x>";
            }
        });
        grace.sendPacket(message);
        StandInSession.waitFor("the card", () -> row("Build 42") != null);
        // The tap only has to go through without failing, since there is no link to open.
        row("Build 42").findViewById(R.id.card_text_container).performClick(); // no link to open

        // with no link to share, the message's own text is copied
        act("Build 42", "Copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The message body is copied, not the card title that the row shows.
        assertEquals("Build 42 passed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The second connection is signed in by this test, so it is disconnected here.
        grace.disconnect();
    }
}
