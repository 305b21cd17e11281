/*
 * Tests the rooms API of RenriVikClient with an OkHttp interceptor in place of the network. Before
 * each call the test sets reply; the interceptor records the request and its body text, then
 * answers with that reply. The assertions then check the recorded method, path and JSON body, and
 * how the client parses confirmations, history pages, link previews and date offsets.
 */
package com.renrivik.http;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivik.http.model.LinkMessageRequest;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.http.model.MessageRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Room messages over the REST client: what a posted message looks like on the wire, what the
 * server's confirmation gives back, and how a history page with link previews is read. The
 * server is an interceptor that answers every request itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMessagesTest {

    /**
     * Requests and bodies are added together in call order, so index i of each list describes the
     * same call.
     */
    private final List<Request> requests = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    /**
     * The body of the next response; an empty string makes the interceptor answer 204 instead of
     * 200.
     */
    private String reply;

    @Test
    public void postedMessagesAndTheirConfirmation() {
        reply = "{\"id\": \"a1b2-c3\", \"timestamp\": \"2016-02-09T15:35:49.035559+00:00\"}";
        RenriVikClient client = client();

        // Room 42 becomes part of the path, as the path assertion below shows.
        MessageConfirmation confirmation = client.rooms().sendMessage(42, new MessageRequest("hello there")).toBlocking().first();

        assertEquals("a1b2-c3", confirmation.id);
        assertEquals("2016-02-09T15:35:49.035559+00:00", confirmation.timestamp);
        assertEquals("POST", requests.get(0).method());
        assertEquals("/v2/room/42/message", requests.get(0).url().encodedPath());
        // Both sides are parsed before comparing, so spacing and key order in the sent JSON do not
        // matter.
        assertEquals(JsonParser.parseString("{\"message\": \"hello there\"}"), JsonParser.parseString(bodies.get(0)));

        reply = "";
        // With an empty 204 reply the call may emit nothing, so firstOrDefault(null) is used
        // instead of first().
        client.rooms().shareLink(42, new LinkMessageRequest("look", "https://example.com/a")).toBlocking().firstOrDefault(null);

        // The second recorded request, since the first belongs to the message post above.
        assertEquals("/v2/room/42/share/link", requests.get(1).url().encodedPath());
        JsonObject link = JsonParser.parseString(bodies.get(1)).getAsJsonObject();
        assertEquals("look", link.get("message").getAsString());
        assertEquals("https://example.com/a", link.get("link").getAsString());
    }

    @Test
    public void historyPageWithLinkPreview() {
        reply = "{\"items\": [{\"id\": \"m-1\", \"from\": {\"id\": 7, \"name\": \"Jo Smith\"},"
                + " \"message\": \"see https://example.com/a\", \"date\": \"2015-02-09T15:35:49.035559+00:00\","
                + " \"message_links\": [{\"type\": \"link\", \"url\": \"https://example.com/a\","
                + " \"link\": {\"title\": \"A page\", \"headerText\": \"Example\", \"faviconUrl\": \"https://example.com/f.ico\"}}]}]}";

        Message message = client().rooms().getMessages(42, 10, 0, "UTC", false).toBlocking().first().items.get(0);

        assertEquals("/v2/room/42/history", requests.get(0).url().encodedPath());
        assertEquals("m-1", message.mid);
        // The fraction .035559 s is kept to the microsecond: 1423496149 whole seconds times
        // 1000000, plus 35559 microseconds, gives 1423496149035559.
        assertEquals(1423496149035559L, message.microsEpoch);
        MessageMetaData preview = message.metaDatas.get(0);
        Map<String, String> args = preview.toMetaDataArgsMap();
        assertEquals("link", args.get("type"));
        assertEquals("https://example.com/a", args.get("url"));
        assertEquals("A page", args.get("title"));
        // The camelCase JSON keys headerText and faviconUrl come out of the args map as
        // header_text and favicon_url.
        assertEquals("Example", args.get("header_text"));
        assertEquals("https://example.com/f.ico", args.get("favicon_url"));
    }

    @Test
    public void historyDatesInUtcOrWithANegativeOffset() {
        reply = "{\"items\": [{\"id\": \"m-1\", \"message\": \"a\", \"date\": \"2015-02-09T15:35:49.035559Z\"},"
                + " {\"id\": \"m-2\", \"message\": \"b\", \"date\": \"2015-02-09T10:35:49.035559-05:00\"}]}";

        List<Message> items = client().rooms().getMessages(42, 10, 0, "UTC", false).toBlocking().first().items;

        assertEquals(1423496149035559L, items.get(0).microsEpoch);
        // 10:35:49 at -05:00 is 15:35:49 UTC, the same instant as the Z-suffixed date, so both
        // items give the same count.
        assertEquals(1423496149035559L, items.get(1).microsEpoch);
    }

    private RenriVikClient client() {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The body is copied into a buffer before the response is built; a request with no
                // body records an empty string, which keeps bodies aligned with requests.
                Buffer body = new Buffer();
                if (request.body() != null) {
                    request.body().writeTo(body);
                }
                requests.add(request);
                bodies.add(body.readUtf8());
                // Every request gets the current reply, with the status chosen only by whether
                // that reply is empty.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                        .code(reply.isEmpty() ? 204 : 200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
            }
        }).build();
        // FixedTokens supplies a token that never expires and offers no refresh, so each call is
        // sent straight to the interceptor.
        return RenriVikClient.with("https://chat.example.com", new FixedTokens()).client(http).build();
    }
}
