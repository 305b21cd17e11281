package com.renrivik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivik.stubserver.ChatStore.Message;
import com.renrivik.stubserver.ChatStore.ReadState;
import com.renrivik.stubserver.ChatStore.Room;
import com.renrivik.stubserver.ChatStore.StoredFile;
import com.renrivik.stubserver.ChatStore.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the chat service's HTTPS side: BOSH at /http-bind (it does not take the sign-in,
 * so the app goes on to the direct socket, as stubs/PROTOCOL.md has it) and the REST calls the
 * sign-in, sync, history, sharing and read state use.
 */
class HttpFront {

    private static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    private static final Pattern ROOM_OR_USER = Pattern.compile("/v2/(room|user)/([^/]+)/(history/latest|participant|share/file)");
    private static final Pattern ROOM_TOPIC = Pattern.compile("/v2/room/([^/]+)/topic");
    private static final Pattern ROOM = Pattern.compile("/v2/room/([^/]+)");

    private final StubServer server;
    private final ChatStore store;
    private final HttpsServer https;
    private final Gson gson = new Gson();

    HttpFront(StubServer server, int port) throws IOException, GeneralSecurityException {
        this.server = server;
        this.store = server.store;
        https = HttpsServer.create(new InetSocketAddress(StubServer.HOST, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in https");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", this::handle);
        https.start();
    }

    int port() {
        return https.getAddress().getPort();
    }

    void stop() {
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        StubServer.trace("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            route(exchange);
        } catch (RuntimeException e) {
            error(exchange, 500, "Internal Server Error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        // the app gzips its request bodies (GzipRequestInterceptor)
        byte[] body = read("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());

        if (path.equals("/http-bind")) {
            bosh(exchange, new String(body, StandardCharsets.UTF_8));
        } else if (path.equals("/api/features")) {
            json(exchange, 200, "{\"features\":{\"web_client_reconnect_header\":" + store.webSignIn + "}}");
        } else if (path.equals("/v2/authenticate/mechanisms")) {
            User asked = store.userByEmail(query.get("email"));
            String saml = asked == null || asked.saml == null ? "disabled" : asked.saml;
            json(exchange, 200, "[[{\"method\":\"saml\",\"value\":\"" + saml + "\"}]]");
        } else if (path.equals("/v2/authenticate/finish_idp_transaction")) {
            finishIdpTransaction(exchange, store.finishIdpTransaction(query.get("private_key")));
        } else if (path.equals("/v2/oauth/token") && method.equals("POST")) {
            token(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (path.startsWith("/v2/oauth/token/") && method.equals("DELETE")) {
            store.revoke(path.substring("/v2/oauth/token/".length()));
            exchange.sendResponseHeaders(204, -1);
        } else if (path.startsWith("/img/emoticons/")) {
            // every emoticon's picture is the same plain square
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.startsWith("/files/")) {
            StoredFile file = store.file(path.split("/")[2]);
            if (file == null) {
                error(exchange, 404, "Not Found", "No such file");
            } else {
                send(exchange, 200, file.type, file.data);
            }
        } else {
            User user = authorized(exchange, query, body);
            if (user == null) {
                error(exchange, 401, "Unauthorized", "Invalid OAuth session");
            } else {
                signedIn(exchange, user, method, path, query, body);
            }
        }
    }

    private void signedIn(HttpExchange exchange, User user, String method, String path, Map<String, String> query,
            byte[] body) throws IOException {
        Matcher roomOrUser = ROOM_OR_USER.matcher(path);
        if (path.equals("/v2/sync/rooms")) {
            syncRooms(exchange, user, parse(body));
        } else if (path.equals("/v2/sync/users")) {
            syncUsers(exchange, parse(body));
        } else if (path.equals("/v2/flag") && store.flag != null) {
            json(exchange, 200, store.flag);
        } else if (path.equals("/v2/flag")) {
            error(exchange, 404, "Not Found", "No flag");
        } else if (path.startsWith("/api/")) {
            apiV1(exchange, user, path.substring("/api/".length()), form(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/v2/readstate")) {
            if (method.equals("PATCH")) {
                patchReadState(user, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
            }
            readState(exchange, user);
        } else if (path.startsWith("/v2/file/")) {
            StoredFile file = store.file(path.substring("/v2/file/".length()));
            if (file == null) {
                error(exchange, 404, "Not Found", "No such file");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("name", file.name);
            answer.addProperty("size", file.data.length);
            answer.addProperty("date", XmppSession.iso(file.micros));
            answer.addProperty("temp_url", "https://" + server.httpsHost() + "/files/" + file.id + "/" + file.name);
            json(exchange, 200, answer.toString());
        } else if (path.equals("/v2/room") && method.equals("POST")) {
            createRoom(exchange, user, parse(body));
        } else if (ROOM_TOPIC.matcher(path).matches() && method.equals("PUT")) {
            Matcher topic = ROOM_TOPIC.matcher(path);
            topic.matches();
            setTopic(exchange, user, decode(topic.group(1)), parse(body));
        } else if (ROOM.matcher(path).matches() && method.equals("DELETE")) {
            Matcher room = ROOM.matcher(path);
            room.matches();
            String roomJid = contextJid("room", decode(room.group(1)), user);
            if (roomJid == null) {
                error(exchange, 404, "Not Found", "No such room");
            } else if (!store.deleteRoom(store.roomByJid(roomJid), user)) {
                error(exchange, 403, "Forbidden", "Only the room's owner may delete it");
            } else {
                exchange.sendResponseHeaders(204, -1);
            }
        } else if (path.equals("/v2/user/" + user.id + "/photo") && method.equals("PUT")) {
            user.photo = string(parse(body), "photo");
            exchange.sendResponseHeaders(204, -1);
        } else if (roomOrUser.matches()) {
            String contextJid = contextJid(roomOrUser.group(1), decode(roomOrUser.group(2)), user);
            if (contextJid == null) {
                error(exchange, 404, "Not Found", "No such " + roomOrUser.group(1));
            } else if (roomOrUser.group(3).equals("history/latest")) {
                history(exchange, user, contextJid, query);
            } else if (roomOrUser.group(3).equals("participant")) {
                participants(exchange, contextJid, "true".equals(query.get("include-offline")));
            } else if (store.refuseUploads) {
                error(exchange, 500, "Internal Server Error", "The upload was refused");
            } else {
                shareFile(exchange, user, contextJid, body);
            }
        } else {
            error(exchange, 404, "Not Found", "The stand-in has no " + method + " " + path);
        }
    }

    private void bosh(HttpExchange exchange, String request) throws IOException {
        String answer;
        if (request.contains("<auth ")) {
            answer = "<body xmlns='" + BOSH_NS + "' type='terminate' condition='see-other-uri'/>";
        } else if (!request.contains(" sid=")) {
            // The sid is taken from the clock and is never stored, so later requests are not
            // checked against it.
            answer = "<body xmlns='" + BOSH_NS + "' sid='bosh-" + System.nanoTime() + "' wait='60' inactivity='30'"
                    + " requests='2' hold='1' ver='1.6' from='" + store.chatHost + "'/>";
        } else {
            // Any request that carries a sid gets an empty body at once, whether or not that sid
            // was ever handed out. A BOSH connection manager under XEP-0124 instead holds such a
            // request for up to the announced wait, and it ends the session with an error when the
            // sid is unknown.
            answer = "<body xmlns='" + BOSH_NS + "'/>";
        }
        send(exchange, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void token(HttpExchange exchange, JsonObject request) throws IOException {
        String grant = string(request, "grant_type");
        User user = "authorization_code".equals(grant) ? store.redeemCode(string(request, "code"))
                : "refresh_token".equals(grant) ? store.userForRefreshToken(string(request, "refresh_token")) : null;
        if (user == null) {
            json(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String[] tokens = store.issueTokens(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", tokens[0]);
        answer.addProperty("refresh_token", tokens[1]);
        answer.addProperty("expires_in", 3600);
        answer.addProperty("group_id", store.groupId);
        answer.addProperty("group_name", store.groupName);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("scope", string(request, "scope"));
        json(exchange, 200, answer.toString());
    }

    /** The sign-in code for the transaction's user; an unknown transaction gets the error field. */
    private void finishIdpTransaction(HttpExchange exchange, User user) throws IOException {
        JsonObject answer = new JsonObject();
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "No such transaction");
            answer.add("error", error);
        } else {
            answer.addProperty("code", store.issueCode(user));
            answer.addProperty("group_id", store.groupId);
            answer.addProperty("user_id", user.id);
        }
        json(exchange, 200, answer.toString());
    }

    private void syncRooms(HttpExchange exchange, User user, JsonObject request) throws IOException {
        boolean full = request.has("requireFullList") && request.get("requireFullList").getAsBoolean();
        JsonObject known = request.has("knownRooms") ? request.getAsJsonObject("knownRooms") : new JsonObject();
        JsonArray changed = new JsonArray();
        for (Room room : store.rooms(user)) {
            if (changed(full, known, room.id, room.version)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", room.id);
                item.addProperty("xmpp_jid", store.roomJid(room));
                item.addProperty("name", room.name);
                item.addProperty("privacy", room.privacy);
                item.addProperty("is_guest_accessible", false);
                item.addProperty("is_archived", false);
                item.addProperty("is_deleted", false);
                item.addProperty("version", String.valueOf(room.version));
                item.addProperty("topic", room.topic);
                JsonObject owner = new JsonObject();
                owner.addProperty("id", room.owner);
                item.add("owner", owner);
                changed.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("changedRooms", changed);
        answer.addProperty("isFullList", full);
        json(exchange, 200, answer.toString());
    }

    /** Whether a sync sends the item: the whole list was asked for, or the client knows no or another version. */
    private static boolean changed(boolean full, JsonObject known, int id, int version) {
        return full || !known.has(String.valueOf(id)) || !known.get(String.valueOf(id)).getAsString().equals(String.valueOf(version));
    }

    private void syncUsers(HttpExchange exchange, JsonObject request) throws IOException {
        boolean full = request.has("requireFullList") && request.get("requireFullList").getAsBoolean();
        JsonObject known = request.has("knownUsers") ? request.getAsJsonObject("knownUsers") : new JsonObject();
        JsonArray changed = new JsonArray();
        for (User each : store.users()) {
            if (changed(full, known, each.id, each.version)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", each.id);
                item.addProperty("xmpp_jid", store.userJid(each));
                item.addProperty("name", each.name);
                item.addProperty("mention_name", each.mentionName);
                item.addProperty("email", each.email);
                item.addProperty("title", each.title);
                item.addProperty("timezone", each.timezone);
                item.addProperty("version", String.valueOf(each.version));
                item.addProperty("is_deleted", false);
                changed.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("changedUsers", changed);
        answer.addProperty("isFullList", full);
        json(exchange, 200, answer.toString());
    }

    private void apiV1(HttpExchange exchange, User user, String function, Map<String, String> form) throws IOException {
        if (function.equals("save_preferences") && form.containsKey("json")) {
            JsonObject preferences = JsonParser.parseString(form.get("json")).getAsJsonObject();
            if (preferences.has("autoJoin")) {
                List<String> jids = new ArrayList<>();
                for (JsonElement room : preferences.getAsJsonArray("autoJoin")) {
                    jids.add(string(room.getAsJsonObject(), "jid"));
                }
                store.setAutoJoin(user, jids);
            }
        }
        JsonObject notifications = new JsonObject();
        synchronized (store) {
            for (Map.Entry<String, Boolean> kind : user.push.entrySet()) {
                if (function.equals("set_push_notif_prefs") && form.containsKey(kind.getKey())) {
                    kind.setValue("1".equals(form.get(kind.getKey())));
                }
                JsonArray clients = new JsonArray();
                if (kind.getValue()) {
                    clients.add("ios");
                }
                notifications.add(kind.getKey(), clients);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.add("notifications", notifications);
        json(exchange, 200, answer.toString());
    }

    private void history(HttpExchange exchange, User user, String contextJid, Map<String, String> query)
            throws IOException {
        int max = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 75;
        List<Message> messages = store.history(contextJid, user, Long.MAX_VALUE, Integer.MAX_VALUE);
        String notBefore = query.get("not-before");
        if (notBefore != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).mid.equals(notBefore)) {
                    messages = messages.subList(i, messages.size());
                    break;
                }
            }
        }
        messages = messages.subList(Math.max(0, messages.size() - max), messages.size());
        JsonArray items = new JsonArray();
        for (Message message : messages) {
            User from = store.user(message.from);
            JsonObject item = new JsonObject();
            item.addProperty("id", message.mid);
            JsonObject sender = new JsonObject();
            sender.addProperty("id", from.id);
            sender.addProperty("name", from.name);
            sender.addProperty("mention_name", from.mentionName);
            item.add("from", sender);
            item.addProperty("message", message.body);
            item.addProperty("message_format", "text");
            // ISO 8601 with the microseconds as the fraction, as the app's date adapter reads it
            item.addProperty("date", XmppSession.iso(message.micros / 1000000 * 1000000).replace("Z", "")
                    .replaceFirst("(\\+.*)?$", String.format(".%06d+00:00", message.micros % 1000000)));
            item.addProperty("type", "message");
            item.add("mentions", new JsonArray());
            if (message.file != null) {
                JsonObject file = new JsonObject();
                file.addProperty("url", "https://" + server.httpsHost() + "/files/" + message.file.id + "/" + message.file.name);
                file.addProperty("name", message.file.name);
                file.addProperty("size", message.file.data.length);
                item.add("file", file);
            }
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        json(exchange, 200, answer.toString());
    }

    /** The users in the room now; with offline ones, every user who may be in it. */
    private void participants(HttpExchange exchange, String roomJid, boolean offline) throws IOException {
        List<User> participants = new ArrayList<>();
        for (XmppSession occupant : server.occupants(roomJid)) {
            participants.add(occupant.user);
        }
        Room room = store.roomByJid(roomJid);
        for (User each : offline ? store.users() : new ArrayList<User>()) {
            if (!"private".equals(room.privacy) || room.members.contains(each.id)) {
                participants.add(each);
            }
        }
        JsonArray items = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (User participant : participants) {
            if (!seen.contains(participant.id)) {
                seen.add(participant.id);
                JsonObject item = new JsonObject();
                item.addProperty("id", participant.id);
                item.addProperty("name", participant.name);
                item.addProperty("mention_name", participant.mentionName);
                item.addProperty("version", String.valueOf(participant.version));
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("startIndex", 0);
        answer.addProperty("maxResults", items.size());
        answer.add("links", new JsonObject());
        json(exchange, 200, answer.toString());
    }

    /** POST /v2/room: a new room owned by the user; with expand=entity the answer carries the room. */
    private void createRoom(HttpExchange exchange, User user, JsonObject request) throws IOException {
        String name = string(request, "name");
        if (name == null || name.isEmpty() || name.length() > 50) {
            error(exchange, 400, "Bad Request", "Room name must be between 1 and 50 characters");
            return;
        }
        String privacy = string(request, "privacy");
        Room room = store.createRoom(user, name, string(request, "topic"), privacy != null ? privacy : "public");
        JsonObject owner = new JsonObject();
        owner.addProperty("id", user.id);
        owner.addProperty("name", user.name);
        JsonObject entity = new JsonObject();
        entity.addProperty("id", room.id);
        entity.addProperty("name", room.name);
        entity.addProperty("xmpp_jid", store.roomJid(room));
        entity.addProperty("topic", room.topic);
        entity.addProperty("privacy", room.privacy);
        entity.add("owner", owner);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", room.id);
        answer.add("entity", entity);
        json(exchange, 201, answer.toString());
    }

    /** PUT /v2/room/{id}/topic: a topic over 250 characters is refused, as the service refuses it. */
    private void setTopic(HttpExchange exchange, User user, String id, JsonObject request) throws IOException {
        String roomJid = contextJid("room", id, user);
        String topic = string(request, "topic");
        if (roomJid == null) {
            error(exchange, 404, "Not Found", "No such room");
        } else if (topic != null && topic.length() > 250) {
            error(exchange, 400, "Bad Request", "Topic must be 250 characters or fewer");
        } else {
            store.roomByJid(roomJid).topic = topic;
            send(exchange, 204, "application/json", new byte[0]);
        }
    }

    /** A multipart/related upload: the metadata part's message and the file part become a message. */
    private void shareFile(HttpExchange exchange, User user, String contextJid, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            error(exchange, 400, "Bad Request", "Not multipart");
            return;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String text = null;
        StoredFile file = null;
        for (String part : raw.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (filename.find()) {
                Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(headers);
                file = store.storeFile(filename.group(1), type.find() ? type.group(1) : "application/octet-stream",
                        content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (headers.contains("name=\"metadata\"")) {
                JsonObject metadata = JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                text = string(metadata, "message");
            }
        }
        if (file == null) {
            error(exchange, 400, "Bad Request", "No file part");
            return;
        }
        Message message = store.post(contextJid, user.id, text != null ? text : file.name, file);
        Room room = store.roomByJid(contextJid);
        if (room != null) {
            String nick = user.name;
            for (XmppSession occupant : server.occupants(contextJid)) {
                if (occupant.user.id == user.id) {
                    nick = occupant.rooms.get(contextJid);
                }
            }
            for (XmppSession occupant : server.occupants(contextJid)) {
                occupant.deliver(message, "groupchat", contextJid + "/" + nick);
            }
        } else {
            List<XmppSession> both = new ArrayList<>(server.sessions(store.userByJid(contextJid)));
            both.addAll(server.sessions(user));
            for (XmppSession session : both) {
                session.deliver(message, "chat", store.userJid(user));
            }
        }
        exchange.sendResponseHeaders(204, -1);
    }

    private void readState(HttpExchange exchange, User user) throws IOException {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, ReadState> state : store.readStates(user).entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("xmppJid", state.getKey());
            item.addProperty("mid", state.getValue().mid);
            item.addProperty("timestamp", state.getValue().timestamp);
            JsonObject unread = new JsonObject();
            unread.addProperty("count", store.unreadCount(user, state.getKey(), micros(state.getValue().timestamp)));
            unread.addProperty("includesMention", false);
            unread.addProperty("maxCount", 100);
            item.add("unreadCount", unread);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        json(exchange, 200, answer.toString());
    }

    private void patchReadState(User user, JsonArray operations) {
        Map<String, ReadState> states = store.readStates(user);
        synchronized (store) {
            for (JsonElement element : operations) {
                JsonObject operation = element.getAsJsonObject();
                String jid = string(operation, "path").substring(1);
                if ("remove".equals(string(operation, "op"))) {
                    states.remove(jid);
                } else {
                    ReadState state = gson.fromJson(operation.get("value"), ReadState.class);
                    states.put(jid, state);
                }
            }
        }
    }

    /** A read-state timestamp ("seconds.micros") as microseconds; anything else counts as 0. */
    private static long micros(String timestamp) {
        try {
            return (long) (Double.parseDouble(timestamp) * 1000000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String contextJid(String kind, String id, User user) {
        if (kind.equals("room")) {
            for (Room room : store.rooms(user)) {
                if (String.valueOf(room.id).equals(id) || store.roomJid(room).equals(id) || room.name.equals(id)) {
                    return store.roomJid(room);
                }
            }
            return null;
        }
        for (User each : store.users()) {
            if (String.valueOf(each.id).equals(id) || each.email.equalsIgnoreCase(id)
                    || ("@" + each.mentionName).equals(id) || store.userJid(each).equals(id)) {
                return store.userJid(each);
            }
        }
        return null;
    }

    /** The user of the OAuth token in the Authorization header, the auth_token query or the form's token. */
    private User authorized(HttpExchange exchange, Map<String, String> query, byte[] body) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            return store.userForAccessToken(header.substring("Bearer ".length()).trim());
        }
        if (query.containsKey("auth_token")) {
            return store.userForAccessToken(query.get("auth_token"));
        }
        return store.userForAccessToken(form(new String(body, StandardCharsets.UTF_8)).get("token"));
    }

    private JsonObject parse(byte[] body) {
        JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty() || encoded.startsWith("{") || encoded.startsWith("[")) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private void error(HttpExchange exchange, int code, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("type", type);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        json(exchange, code, answer.toString());
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        StubServer.trace("HTTP " + code + " " + (type.contains("json") ? new String(bytes, StandardCharsets.UTF_8) : type));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
