package com.renrivik.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.renrivik.R;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.SearchHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A chat's history search is the server's search page for the query, limited to that chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private StandInSession standIn;

    @Before
    public void signIn() throws Exception {
        standIn = new StandInSession();
        standIn.connect();
        standIn.fullyConnected();
        // the web host of the sign-in answer, and the web session's cookies as the auth token's answer leaves them
        standIn.app.prefs.webHost().set(standIn.server.httpsHost());
        standIn.app.httpApi.getAuthManager().updateXmppAuthToken(standIn.app.getCurrentSession().authToken,
                System.nanoTime()).toBlocking().last();
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void searchFromARoomShowsTheServersResultsForThatRoom() throws Exception {
        ChatActivity lobby = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(standIn.app, StandInSession.LOBBY_JID)).setup().visible().get();
        StandInSession.tapMenuItem(lobby, R.id.chat_search_option);
        Intent searchIntent = standIn.waitForStart(lobby);
        assertEquals(SearchHistoryActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class, searchIntent)
                .setup().visible().get();
        WebView web = (WebView) search.findViewById(R.id.webview);
        EditText query = (EditText) search.findViewById(R.id.etSearch);
        query.setText("difference engine");
        int lobbyId = standIn.server.store.roomByJid(StandInSession.LOBBY_JID).id;
        String expected = "https://" + standIn.server.httpsHost() + "/search?q=difference+engine&t=rid-" + lobbyId;
        // the room is looked up in the background; a search before that covers every chat
        StandInSession.waitFor("the results page", () -> {
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return expected.equals(shadowOf(web).getLastLoadedUrl());
        });

        // a result opens the chat's history on the same site, signed in
        String result = "https://" + standIn.server.httpsHost() + "/history/room/" + lobbyId + "/2024/05/01";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result));
        assertTrue(CookieManager.getInstance().getCookie(result)
                .contains("auth-token=" + standIn.app.getCurrentSession().authToken.token));
    }
}
