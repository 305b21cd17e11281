package com.renrivik.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renrivik.R;
import com.renrivik.StandInSession;
import com.renrivik.activities.ChatActivity;
import com.renrivik.codeview.CodeActivity;
import com.renrivik.stubserver.ChatStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The files and links of a chat, opening a shared file, and sharing one from the chat's input. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Kept as bytes so the downloaded copy can be compared byte for byte.
     */
    private static final byte[] NOTES = "Notes on the engine".getBytes(StandardCharsets.UTF_8);

    private StandInSession standIn;
    private ChatActivity lobby;

    @Before
    public void openLobbyWithSharedItems() throws Exception {
        standIn = ChatScreenTest.signedIn();
        ChatStore store = standIn.server.store;
        // The file is stored first and its handle posted by user 2; the link and the snippet below
        // are plain posts by user 3 with no file.
        store.post(StandInSession.LOBBY_JID, 2, "notes.txt", store.storeFile("notes.txt", "text/plain", NOTES));
        store.post(StandInSession.LOBBY_JID, 3, "The spec is at https://docs.stand-in.test/spec", null);
        store.post(StandInSession.LOBBY_JID, 3, "/code engine.start(42)", null);
        lobby = ChatScreenTest.open(standIn, StandInSession.LOBBY_JID);
        // The snippet is the last of the three posts, so setup waits for it to be rendered before
        // any test begins.
        StandInSession.waitFor("the history", () -> StandInSession.find(lobby.getWindow().getDecorView(), "engine.start(") != null);
    }

    @After
    public void stop() throws Exception {
        standIn.close();
    }

    @Test(timeout = 60000)
    public void filesAndLinksTabsListWhatWasShared() throws Exception {
        View files = lobby.findViewById(R.id.filesView);
        StandInSession.waitFor("the file", () -> StandInSession.texts(files).contains("notes.txt"));
        View links = lobby.findViewById(R.id.linksView);
        // The link is listed without its scheme, as host and path.
        StandInSession.waitFor("the link", () -> StandInSession.texts(links).contains("docs.stand-in.test/spec"));
    }

    @Test(timeout = 60000)
    public void aSharedFileOpensInAViewer() throws Exception {
        // Registers an activity for ACTION_VIEW on content URIs in Robolectric's package manager,
        // so the app's view intent for the file has somewhere to resolve.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addDataScheme("content");
        ComponentName viewerApp = new ComponentName("test.viewer", "test.viewer.View");
        shadowOf(standIn.app.getPackageManager()).addActivityIfNotPresent(viewerApp);
        shadowOf(standIn.app.getPackageManager()).addIntentFilterForActivity(viewerApp, viewer);

        View files = lobby.findViewById(R.id.filesView);
        StandInSession.waitFor("the file", () -> StandInSession.texts(files).contains("notes.txt"));
        StandInSession.tapRow(files, "notes.txt");
        Intent view = standIn.waitForStart(lobby);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent points at a content URI whose last segment is the file name.
        assertEquals("notes.txt", view.getData().getLastPathSegment());
        // The file was downloaded into the cache's downloads folder under its own name with
        // exactly the stored bytes.
        assertArrayEquals(NOTES, Files.readAllBytes(new File(new File(lobby.getCacheDir(), "downloads"), "notes.txt").toPath()));
    }

    @Test(timeout = 60000)
    public void aCodeSnippetOpensInTheCodeView() throws Exception {
        View snippet = StandInSession.find(lobby.getWindow().getDecorView(), "engine.start(");
        // Climbs from the text view holding the snippet to its enclosing message row, which is the
        // view clicked.
        while (snippet.getId() != R.id.message) {
            snippet = (View) snippet.getParent();
        }
        snippet.performClick();
        Intent code = standIn.waitForStart(lobby);
        assertEquals(CodeActivity.class.getName(), code.getComponent().getClassName());
        // Builds the code view from the intent the chat started, so it sees the same extras the
        // chat put in.
        WebView page = (WebView) Robolectric.buildActivity(CodeActivity.class, code).setup().get().findViewById(R.id.code_view);
        // the page (assets/prettify/view.html) has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Once the page reports finished, the activity loads the renderCode script, which the
        // shadow records as the last loaded URL.
        StandInSession.waitFor("the code rendered", () -> "javascript:renderCode();".equals(shadowOf(page).getLastLoadedUrl()));
        // The interface registered under this name hands the snippet to the page; setAccessible
        // lets reflection call getCode on a class that may not be public.
        Object provider = shadowOf(page).getJavascriptInterface("CodeContentProvider");
        Method getCode = provider.getClass().getMethod("getCode");
        getCode.setAccessible(true);
        // The "/code " prefix of the posted message is gone from what the page receives.
        assertEquals("engine.start(42)", getCode.invoke(provider));
    }

    /** Picks the file through the input's attach menu and the picker's result, then sends it. */
    private void attachAndSend(File file) throws Exception {
        attach(file);
        lobby.findViewById(R.id.sendButton).performClick();
    }

    /**
     * The attach button opens a popup menu; choosing its select-file item starts a picker for a
     * result, which is answered here with the file's URI as if the user had picked it.
     */
    private void attach(File file) throws Exception {
        lobby.findViewById(R.id.upload_file_button).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        menu.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.upload_select_file));
        Intent picker = shadowOf(lobby).getNextStartedActivityForResult().intent;
        shadowOf(lobby).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Send enables only once the attachment has been taken in.
        StandInSession.waitFor("Send to enable", () -> lobby.findViewById(R.id.sendButton).isEnabled());
    }

    private List<ChatStore.Message> lobbyOnServer() {
        return standIn.server.store.history(StandInSession.LOBBY_JID, standIn.server.store.user(1), Long.MAX_VALUE, 50);
    }

    @Test(timeout = 60000)
    public void anAttachedFileIsSharedOrItsFailureOffersARetry() throws Exception {
        File report = new File(standIn.app.getCacheDir(), "report.txt");
        Files.write(report.toPath(), "Quarterly figures".getBytes(StandardCharsets.UTF_8));
        attachAndSend(report);
        // The row shows the name and size: "Quarterly figures" is 9 + 1 + 7 = 17 bytes.
        StandInSession.waitFor("the file message", () -> StandInSession.texts(lobby).contains("report.txt · 17 B"));
        // The newest message on the server carries the file under its own name with the written
        // contents.
        ChatStore.Message shared = lobbyOnServer().get(lobbyOnServer().size() - 1);
        assertEquals("report.txt", shared.file.name);
        assertEquals("Quarterly figures", new String(shared.file.data, StandardCharsets.UTF_8));

        // From here on the store refuses uploads, so the same send fails and the app posts a
        // notification whose single action is Retry.
        standIn.server.store.refuseUploads = true;
        attachAndSend(report);
        NotificationManager notifications = (NotificationManager) standIn.app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInSession.waitFor("the failed upload", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.actions != null && n.actions.length == 1
                        && "Retry".contentEquals(n.actions[0].title)));
    }

    /** The preview of an attached file, restored after the app's process was killed, closes: the file is gone. */
    @Test(timeout = 60000)
    public void aFilePreviewRestoredWithoutItsFileCloses() throws Exception {
        File report = new File(standIn.app.getCacheDir(), "report.txt");
        Files.write(report.toPath(), "Quarterly figures".getBytes(StandardCharsets.UTF_8));
        attach(report);
        lobby.findViewById(R.id.upload_file_button).performClick();
        // Commits pending fragment transactions so the preview fragment can be looked up by its
        // tag.
        lobby.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(lobby.getSupportFragmentManager().findFragmentByTag("FILE_PREVIEW_FRAGMENT"));
        Bundle saved = new Bundle();
        // Saves state as the system would before killing the process; the restored activity below
        // is built from the same intent and that bundle.
        new Instrumentation().callActivityOnSaveInstanceState(lobby, saved);
        ChatActivity restored = Robolectric.buildActivity(ChatActivity.class, lobby.getIntent()).setup(saved).get();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("FILE_PREVIEW_FRAGMENT"));
    }
}
