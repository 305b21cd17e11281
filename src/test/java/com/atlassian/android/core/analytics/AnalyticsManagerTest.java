/*
 * Runs an AnalyticsManager against a loopback HTTP server that queues each body posted to /events,
 * so the tests can see what was sent and when. With a batch size of 2, one test checks that a full
 * batch is posted on its own and that the rest goes out only on flush. The other checks that the
 * email-hash job's UserActivity event carries the bcrypt hash of the normalized address.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.bcrypt.BcryptAnalyticsEmailHasher;
import com.atlassian.android.core.analytics.bcrypt.DefaultBcryptHashStore;
import com.atlassian.android.core.analytics.bcrypt.HashingInstructionsReader;
import com.atlassian.android.core.analytics.job.HashEmailRunnableFactory;
import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * The stubbed reader below serves this as the hashing instructions, and it is the salt for
     * BCrypt.hashpw in the expected value.
     */
    private static final String SALT = "$2a$04$abcdefghijklmnopqrstuu";

    /**
     * The server's handler thread writes one entry per request body, and the test reads them with
     * timed polls.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private AnalyticsManager<AnalyticsContext> manager;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into apiUrl below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The handler reads the whole body before replying, and the reply is always 200
                // with an empty JSON object.
                posts.add(read(exchange.getRequestBody()));
                byte[] reply = "{}".getBytes(Charset.forName("UTF-8"));
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();

        // A batch size of 2 means a post goes out by itself once two events are queued, as the
        // first test traces.
        AnalyticsConfig config = new AnalyticsConfig.Builder()
                .apiUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .eventsEndPoint("/events")
                .dispatchBatchSize(2)
                .build();
        manager = new AnalyticsManager<>(new DefaultAnalyticsEventFactory(),
                new AnalyticsContext("server", "user", "1.0", "product", "android"), null, null, config);
    }

    @After
    public void stop() {
        // This stops the manager and then the server, and stop(0) gives open exchanges no time to
        // finish.
        manager.stop();
        server.stop(0);
    }

    @Test
    public void queuedEventsGoOutInBatchesAndOnFlush() throws Exception {
        manager.trackEvent("first");
        // One event is below the batch size, so no post should arrive within 200 ms.
        assertNull(posts.poll(200, TimeUnit.MILLISECONDS));

        manager.trackEvent("second");
        manager.trackEvent("third");
        // The second event fills a batch of two, so first and second are posted together while
        // third stays queued.
        assertEquals("first,second", names(posts.poll(5, TimeUnit.SECONDS)));

        manager.flushEvents();
        // flushEvents sends the remaining event even though the batch is not full.
        assertEquals("third", names(posts.poll(5, TimeUnit.SECONDS)));
    }

    @Test
    public void theEyeballEventCarriesTheBcryptHashOfTheCleanedEmail() throws Exception {
        // This supplies a hasher whose reader returns SALT, so the test can recompute the hash
        // found in the event.
        HashEmailRunnableFactory hashJobs = new HashEmailRunnableFactory(manager) {
            @Override
            protected BcryptAnalyticsEmailHasher getBcryptAnalyticsEmailHasher(HttpClient client) {
                return new BcryptAnalyticsEmailHasher(new HashingInstructionsReader() {
                    @Override
                    public String readInstructions(String instructionsFilePath) {
                        return SALT;
                    }
                });
            }
        };
        // The job runs on the test thread, and one event does not fill a batch of two, so the
        // flush below is what posts it.
        hashJobs.getHashEmailRunnable("user", "First.Last+chat@Example.com", new DefaultBcryptHashStore(), null).run();
        manager.flushEvents();

        JsonObject event = events(posts.poll(5, TimeUnit.SECONDS)).get(0).getAsJsonObject();
        assertEquals("UserActivity", event.get("name").getAsString());
        String hash = event.getAsJsonObject("properties").get("emailHash").getAsString();
        // The expected input is the address lower-cased, with the dot and the +chat part removed
        // from the local part.
        assertEquals(BCrypt.hashpw("firstlast@example.com", SALT), hash);
    }

    private static JsonArray events(String json) {
        // A poll that times out gives null, and this assertion turns that into a clear failure
        // instead of a parse error.
        assertNotNull("no batch was posted", json);
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("events");
    }

    private static String names(String json) {
        StringBuilder names = new StringBuilder();
        // The body is parsed again on each pass, and names are joined with commas, e.g.
        // "first,second".
        for (int i = 0; i < events(json).size(); i++) {
            names.append(i > 0 ? "," : "").append(events(json).get(i).getAsJsonObject().get("name").getAsString());
        }
        return names.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // The loop reads 4 KB chunks until read returns -1 at the end of the stream.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }
}
