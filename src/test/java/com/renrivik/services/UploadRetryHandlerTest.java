/*
 * Exercises UploadRetryHandler's notification actions against its FileUploader, with HttpApi's
 * host and client replaced by reflection. Every upload then gets a canned response whose status
 * and timing the test controls. status and hold are read by the interceptor on another thread, so
 * they are volatile, and uploads records each request path from that thread. awaitTitle polls the
 * notification manager while idling the main looper, and actionIntent pulls the intent a
 * notification's first button would send so the test can hand it to the handler.
 */
package com.renrivik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.FileUploader;
import com.renrivik.api.HttpApi;
import com.renrivik.model.Room;
import com.renrivik.util.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The Retry and Cancel buttons of an upload notification, handled by UploadRetryHandler. */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryHandlerTest {

    private static final String ROOM_JID = "1_dev@conf.example.test";

    /**
     * Path of each request that passed the hold, appended from the HTTP thread and read from the
     * test thread, hence a copy-on-write list.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * Response code for every upload; it starts at 500 so the first attempt fails unless a test
     * changes it.
     */
    private volatile int status = 500;
    /**
     * A count of zero lets await return at once; a test swaps in a latch of one to hold uploads
     * inside the interceptor.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    private RenriVikApplication app;
    private UploadRetryHandler handler;
    private FileUploader uploader;
    private FileInfo file;

    @Before
    public void roomAndServer() throws Exception {
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // The room is stored before any upload for ROOM_JID is submitted.
        app.roomRepository.put(Room.newBuilder().id(42).jid(ROOM_JID).name("Dev").privacy("public").build()).toBlocking().last();
        // create() runs onCreate; the handler's own uploader is the one the test submits to, so
        // its notifications are the ones the handler acts on.
        handler = Robolectric.buildService(UploadRetryHandler.class).create().get();
        uploader = handler.uploader;
        // Must run before any submission, so no upload reaches a real host.
        serveUploads(app.httpApi);
        File f = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("some notes".getBytes("UTF-8"));
        }
        // FileInfo over a real cache file with content, so the upload has a body to send.
        file = new FileInfo(Uri.fromFile(f), app, false);
    }

    @Test
    public void failedUploadIsRetriedFromItsNotification() throws Exception {
        int id = uploader.submitUploadRequest(ROOM_JID, "look", file);
        // With status 500 the attempt fails, and the failure notification carries the action used
        // next.
        Notification failed = awaitTitle(id, app.getString(R.string.hc_upload_failed));

        // Switched before the retry, so the second attempt gets 200.
        status = 200;
        // Called directly on the test thread with the intent the notification's first button would
        // send.
        handler.onHandleIntent(actionIntent(failed));

        awaitTitle(id, app.getString(R.string.hc_upload_complete));
        // Two requests: the one that failed and the retry that succeeded.
        assertEquals(2, uploads.size());
    }

    @Test
    public void queuedUploadIsCancelledFromItsNotification() throws Exception {
        status = 200;
        // Holds the first upload inside the interceptor, so the second stays queued behind it on
        // the uploader's thread.
        hold = new CountDownLatch(1);
        int first = uploader.submitUploadRequest(ROOM_JID, "first", file);
        int second = uploader.submitUploadRequest(ROOM_JID, "second", file);
        // The queued upload already has a notification, and its first action is the one used to
        // cancel.
        Notification waiting = notifications().getNotification(second);
        assertNotNull(waiting);

        handler.onHandleIntent(actionIntent(waiting));
        // Cancelling removes the queued upload's notification at once.
        assertNull(notifications().getNotification(second));

        hold.countDown();
        awaitTitle(first, app.getString(R.string.hc_upload_complete));
        // Gives the uploader time to reach the cancelled item had it stayed queued, before
        // counting requests.
        Thread.sleep(300);
        // Only the first upload reached the server; the cancelled one posts nothing again.
        assertEquals(1, uploads.size());
        assertNull(notifications().getNotification(second));
    }

    private static Intent actionIntent(Notification notification) {
        // getSavedIntent returns the intent wrapped in the action's PendingIntent; it must target
        // UploadRetryHandler.
        Intent intent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(UploadRetryHandler.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Uploads run on the uploader's own thread. */
    private Notification awaitTitle(int id, String title) throws InterruptedException {
        // 100 rounds of 50 ms bound the wait to about five seconds.
        for (int i = 0; i < 100; i++) {
            Notification n = notifications().getNotification(id);
            // String.valueOf turns a missing title into "null", so the comparison cannot throw.
            if (n != null && title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
            // Runs tasks posted to the main thread, so notification updates from the uploader take
            // effect between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no notification " + id + " titled " + title);
    }

    /** Answers every upload with the current status, after the hold is released. */
    private void serveUploads(HttpApi httpApi) throws Exception {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                try {
                    // Waits at most five seconds for the release, then answers anyway.
                    hold.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // intercept may only throw IOException, so interruption is wrapped in one.
                    throw new IOException(e);
                }
                // Recorded after the hold, so a held request is not counted until it is released.
                uploads.add(request.url().encodedPath());
                // Every response has the current status and an empty JSON object body.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(status).message("-")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
            }
        }).build();
        set(httpApi, "host", "chat.example.test");
        set(httpApi, "client", http);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Looks the field up on HttpApi.class, so it must be declared there and not in a
        // superclass.
        Field field = HttpApi.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
