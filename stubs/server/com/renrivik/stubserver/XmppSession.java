/*
 * Serves one client on the direct socket. run feeds the stream through Xml.readStream, which calls
 * streamOpened and then stanza for each top-level element. stanza dispatches on the element name,
 * and any stanza other than auth or an ack request that arrives before the custom auth has set
 * user and fullJid closes the stream. Every reply, and every push from another session, goes
 * through the synchronized send. Room, presence and occupant state is shared through StubServer,
 * which calls back into sendPresenceOf, occupantPresence and deliver. Stored messages come from
 * ChatStore.
 */
package com.renrivik.stubserver;

import com.renrivik.stubserver.ChatStore.Message;
import com.renrivik.stubserver.ChatStore.Room;
import com.renrivik.stubserver.ChatStore.User;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the chat service's XMPP side for one client on the direct socket: the stream,
 * the custom sign-in of stubs/PROTOCOL.md, roster, presence, rooms, messages, history and the
 * service's own IQs (startup, emoticons, room and user hashes, auth token, files and links, device, ping).
 */
class XmppSession implements Xml.StreamHandler {

    private static final String NS = "http://renrivik.com";
    private static final String PROTOCOL = "http://renrivik.com/protocol/";
    private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
    private static final Pattern LINK = Pattern.compile("https?://[^\\s<>\"]+");

    private final StubServer server;
    private final ChatStore store;
    private final Socket socket;
    private Writer out;

    User user;
    String fullJid;
    /** Bare room jid to this session's nickname in it. */
    final Map<String, String> rooms = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The children of the last available presence, or null while unavailable. */
    String presence;

    XmppSession(StubServer server, Socket socket) {
        this.server = server;
        this.store = server.store;
        this.socket = socket;
    }

    void run() {
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Xml.readStream(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8), this);
        } catch (IOException e) {
            // the client or the stand-in closed the socket
        } finally {
            close();
            server.signedOut(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    synchronized void send(String xml) {
        StubServer.trace("S> " + fullJid + " " + xml);
        try {
            out.write(xml);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void streamOpened(String openTag) {
        // The features list is empty, so it offers neither SASL nor resource binding, which an RFC
        // 6120 server offers here; the client signs in with the custom auth element instead.
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                + " id='" + Long.toHexString(System.nanoTime()) + "' from='" + store.chatHost + "' version='1.0'>"
                + "<stream:features></stream:features>");
    }

    @Override
    public void stanza(String xml) throws IOException {
        StubServer.trace("C< " + fullJid + " " + xml);
        // The reply is a bare a element, without the h count or the urn:xmpp:sm namespace that
        // XEP-0198 puts on an acknowledgement, and the request's own namespace is not checked.
        if (xml.startsWith("<r/>") || xml.startsWith("<r />")) {
            send("<a/>");
            return;
        }
        Element stanza = Xml.parse(xml);
        String name = stanza.getTagName();
        if ("auth".equals(name)) {
            signIn(stanza);
        } else if (user == null) {
            send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        } else if ("iq".equals(name)) {
            iq(stanza);
        } else if ("presence".equals(name)) {
            presence(stanza);
        } else if ("message".equals(name)) {
            message(stanza);
        }
    }

    private void signIn(Element auth) {
        String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()), StandardCharsets.UTF_8)
                .split("\0", -1);
        User signedIn;
        String resource;
        if ("oauth2".equals(Xml.attr(auth, "mechanism"))) {
            signedIn = store.userForAccessToken(parts[1]);
            resource = parts[2];
        } else {
            signedIn = store.signIn(parts[1], parts[2]);
            resource = parts[3];
        }
        if (signedIn == null) {
            send("<iq type='error' id='auth'><auth xmlns='" + NS + "'/><error type='auth'>"
                    + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            return;
        }
        user = signedIn;
        fullJid = store.userJid(user) + "/" + resource;
        String token = store.issueTokens(user)[0];
        String host = server.httpsHost();
        // registered before the answer, so a client that has its answer is among the signed-in sessions
        server.signedIn(this);
        send("<iq type='result' id='auth'><auth xmlns='" + NS + "' jid='" + Xml.esc(fullJid)
                + "' oauth_token='" + token + "' web_host='" + host + "' api_host='" + host
                + "' chat_host='" + store.chatHost + "' muc_host='" + store.mucHost + "'/></iq>");
    }

    private void iq(Element iq) {
        String type = Xml.attr(iq, "type");
        if ("result".equals(type) || "error".equals(type)) {
            return;
        }
        List<Element> children = Xml.children(iq);
        Element query = children.isEmpty() ? null : children.get(0);
        String ns = query == null ? "" : Xml.attr(query, "xmlns");
        // A get or set in a namespace not listed below keeps this empty answer and gets an empty
        // result, where RFC 6120 has a service-unavailable error returned for a namespace that is
        // not understood.
        String answer = "";
        if ((PROTOCOL + "startup").equals(ns)) {
            answer = startup();
        } else if ((PROTOCOL + "emoticons").equals(ns)) {
            answer = emoticons();
        } else if ((PROTOCOL + "rooms#hash").equals(ns)) {
            answer = "<query xmlns='" + ns + "'>" + roomsHash() + "</query>";
        } else if ((PROTOCOL + "users#hash").equals(ns)) {
            answer = "<query xmlns='" + ns + "'>" + usersHash() + "</query>";
        } else if ((PROTOCOL + "auth").equals(ns)) {
            answer = "<query xmlns='" + ns + "'>" + authToken() + "</query>";
        } else if ("jabber:iq:roster".equals(ns)) {
            answer = roster();
        } else if ("http://jabber.org/protocol/disco#items".equals(ns)) {
            answer = roomItems();
        } else if ((PROTOCOL + "profile").equals(ns)) {
            answer = profile(Xml.attr(iq, "to"));
        } else if ((PROTOCOL + "history").equals(ns)) {
            history(Xml.attr(iq, "to"), query);
        } else if ((PROTOCOL + "files").equals(ns) || (PROTOCOL + "links").equals(ns)) {
            answer = "<query xmlns='" + ns + "'>" + sharedItems(Xml.attr(iq, "to"), query, ns.endsWith("files")) + "</query>";
        }
        // ping, device, presence filters and the rest are acknowledged with an empty result
        send("<iq type='result' id='" + Xml.esc(Xml.attr(iq, "id")) + "' to='" + Xml.esc(fullJid) + "'"
                + (Xml.attr(iq, "to") != null ? " from='" + Xml.esc(Xml.attr(iq, "to")) + "'" : "") + ">" + answer + "</iq>");
        if ((PROTOCOL + "presence").equals(ns) && "get".equals(type)) {
            presences(query);
        }
    }

    /** The current presences of the users asked for (every user when none is named) from their signed-in sessions. */
    private void presences(Element query) {
        List<Element> uids = Xml.children(query);
        List<User> asked = uids.isEmpty() ? store.users() : new ArrayList<>();
        for (Element uid : uids) {
            User found = store.user(Integer.parseInt(uid.getTextContent().trim()));
            if (found != null) {
                asked.add(found);
            }
        }
        for (User of : asked) {
            for (XmppSession session : server.sessions(of)) {
                sendPresenceOf(session);
            }
        }
    }

    /** The other session's presence, sent to this one while it is available. */
    void sendPresenceOf(XmppSession other) {
        String current = other.presence;
        if (current != null) {
            send("<presence from='" + Xml.esc(other.fullJid) + "' to='" + Xml.esc(fullJid) + "'>" + current + "</presence>");
        }
    }

    private String startup() {
        StringBuilder autoJoin = new StringBuilder();
        for (Room room : store.rooms(user)) {
            if (user.autoJoin.contains(room.node)) {
                autoJoin.append("<item jid='").append(store.roomJid(room)).append("' name='").append(Xml.esc(room.name))
                        .append("'>").append(roomDetails(room)).append("</item>");
            }
        }
        return "<query xmlns='" + PROTOCOL + "startup'>"
                + "<user_id>" + user.id + "</user_id><group_id>" + store.groupId + "</group_id>"
                + "<email>" + Xml.esc(user.email) + "</email><name>" + Xml.esc(user.name) + "</name>"
                + "<mention_name>" + Xml.esc(user.mentionName) + "</mention_name><title>" + Xml.esc(user.title) + "</title>"
                + "<is_admin>" + user.admin + "</is_admin>"
                + "<preferences><autoJoin>" + autoJoin + "</autoJoin><enableEmoticons>true</enableEmoticons>"
                + "<notifyForTag>true</notifyForTag><notifyForPrivate>true</notifyForPrivate>"
                + "<notifyForPrivateRoom>true</notifyForPrivateRoom><notifyForRoom>false</notifyForRoom>"
                + "<timeFormat24Hour>true</timeFormat24Hour><showToasters>true</showToasters>"
                + "<secondsToIdle>300</secondsToIdle><visualNotifications>true</visualNotifications>"
                + "<hidePresenceMessages>false</hidePresenceMessages><disableSounds>false</disableSounds>"
                + "<dndWhenInCall>false</dndWhenInCall></preferences>"
                + authToken()
                + "<features><message_editing>1</message_editing><create_rooms>1</create_rooms></features>"
                + "<notifications><mention>ios</mention><oto_message>ios</oto_message></notifications>"
                + "<read_only_mode>0</read_only_mode>"
                + "</query>";
    }

    private String roomDetails(Room room) {
        return "<x xmlns='" + PROTOCOL + "muc#room'><id>" + room.id + "</id><name>" + Xml.esc(room.name) + "</name>"
                + "<topic>" + Xml.esc(room.topic) + "</topic><privacy>" + room.privacy + "</privacy>"
                + "<owner>" + store.userJid(store.user(room.owner)) + "</owner><version>" + room.version + "</version></x>";
    }

    private String authToken() {
        return "<token expiration='" + (System.currentTimeMillis() / 1000 + 3600) + "'>" + store.issueTokens(user)[0] + "</token>";
    }

    private String emoticons() {
        StringBuilder items = new StringBuilder();
        for (ChatStore.Emoticon emoticon : store.emoticons) {
            items.append("<item><path>").append(Xml.esc(emoticon.path)).append("</path><shortcut>")
                    .append(Xml.esc(emoticon.shortcut)).append("</shortcut><w>").append(emoticon.w).append("</w><h>")
                    .append(emoticon.h).append("</h></item>");
        }
        return "<query xmlns='" + PROTOCOL + "emoticons' ver='1'><path_prefix>https://" + server.httpsHost()
                + "/img/emoticons</path_prefix>" + items + "</query>";
    }

    /** The MD5 of "id:version" pairs in id order joined with commas, as the app's VersionHasher makes it. */
    private String roomsHash() {
        List<String> pairs = new ArrayList<>();
        for (Room room : sortedRooms()) {
            pairs.add(room.id + ":" + room.version);
        }
        return md5(String.join(",", pairs));
    }

    private String usersHash() {
        List<String> pairs = new ArrayList<>();
        for (User each : store.users()) {
            pairs.add(each.id + ":" + each.version);
        }
        return md5(String.join(",", pairs));
    }

    private List<Room> sortedRooms() {
        List<Room> rooms = store.rooms(user);
        Collections.sort(rooms, (a, b) -> a.id - b.id);
        return rooms;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String roster() {
        StringBuilder items = new StringBuilder();
        for (User each : store.users()) {
            if (each.id != user.id) {
                items.append("<item jid='").append(store.userJid(each)).append("' name='").append(Xml.esc(each.name))
                        .append("' subscription='both' display_name='").append(Xml.esc(each.name))
                        .append("' email='").append(Xml.esc(each.email)).append("' mention_name='")
                        .append(Xml.esc(each.mentionName)).append("' version='").append(each.version).append("'/>");
            }
        }
        return "<query xmlns='jabber:iq:roster' ver='" + usersHash() + "'>" + items + "</query>";
    }

    private String roomItems() {
        StringBuilder items = new StringBuilder();
        for (Room room : sortedRooms()) {
            items.append("<item jid='").append(store.roomJid(room)).append("' name='").append(Xml.esc(room.name))
                    .append("'>").append(roomDetails(room)).append("</item>");
        }
        return "<query xmlns='http://jabber.org/protocol/disco#items'>" + items + "</query>";
    }

    private String profile(String jid) {
        User of = jid == null ? user : store.userByJid(jid);
        if (of == null) {
            return "";
        }
        return "<query xmlns='" + PROTOCOL + "profile'><email>" + Xml.esc(of.email) + "</email><title>"
                + Xml.esc(of.title) + "</title><timezone>" + Xml.esc(of.timezone) + "</timezone></query>";
    }

    /** Sends the stored messages of a room or a one-to-one chat; the IQ result follows them. */
    private void history(String jid, Element query) {
        String before = Xml.attr(query, "before");
        String max = Xml.attr(query, "maxstanzas");
        long beforeMicros = before == null ? Long.MAX_VALUE : parseTime(before) * 1000;
        boolean room = store.roomByJid(jid) != null;
        for (Message message : store.history(jid, user, beforeMicros, max == null ? 50 : Integer.parseInt(max))) {
            User from = store.user(message.from);
            String sender = room ? ChatStore.bare(jid) + "/" + from.name : ChatStore.bare(jid);
            send(messageXml(message, room ? "groupchat" : "chat", sender, fullJid, null,
                    body(message) + (message.replaces == null ? "" : "<replace xmlns='urn:xmpp:message-correct:0' id='"
                            + message.replaces + "'/>") + "<delay xmlns='urn:xmpp:delay' stamp='" + Instant.ofEpochMilli(message.micros / 1000)
                            + "' from_jid='" + store.userJid(from) + "'/>"));
        }
    }

    /**
     * The files (each by its id, for a signed address) or the links shared in a chat, oldest
     * first, within the query's limit and its before/after bounds in epoch milliseconds.
     */
    private String sharedItems(String jid, Element query, boolean files) {
        String before = Xml.attr(query, "before");
        String after = Xml.attr(query, "after");
        String limit = Xml.attr(query, "limit");
        List<String> items = new ArrayList<>();
        for (Message message : store.history(jid, user, before == null ? Long.MAX_VALUE : Long.parseLong(before) * 1000,
                Integer.MAX_VALUE)) {
            if (after != null && message.micros <= Long.parseLong(after) * 1000) {
                continue;
            }
            String common = "<user_id>" + message.from + "</user_id><date>" + iso(message.micros) + "</date>";
            if (files && message.file != null) {
                items.add("<authenticated_file><id>" + message.file.id + "</id><name>" + Xml.esc(message.file.name)
                        + "</name><size>" + message.file.data.length + "</size>" + common + "</authenticated_file>");
            }
            Matcher link = LINK.matcher(message.body);
            while (!files && link.find()) {
                items.add("<item><id>" + message.mid + "</id><url>" + Xml.esc(link.group()) + "</url>" + common + "</item>");
            }
        }
        int max = limit == null ? items.size() : Math.min(items.size(), Integer.parseInt(limit));
        return String.join("", items.subList(items.size() - max, items.size()));
    }

    private static long parseTime(String iso) {
        try {
            return OffsetDateTime.parse(iso, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Instant.parse(iso).toEpochMilli();
        }
    }

    private void presence(Element presence) {
        String to = Xml.attr(presence, "to");
        boolean unavailable = "unavailable".equals(Xml.attr(presence, "type"));
        StringBuilder children = new StringBuilder();
        for (Element child : Xml.children(presence)) {
            if ("show".equals(child.getTagName()) || "status".equals(child.getTagName())
                    || "priority".equals(child.getTagName())) {
                children.append(Xml.write(child));
            }
        }
        if (to == null) {
            this.presence = unavailable ? null : children.toString();
            server.broadcastPresence(this);
        } else if (store.roomByJid(to) != null && to.contains("/")) {
            if (unavailable) {
                server.leave(this, ChatStore.bare(to));
            } else {
                Element limit = Xml.child(presence, "limit");
                String max = limit == null ? null : Xml.attr(limit, "max_member_presences");
                server.join(this, store.roomByJid(to), to.substring(to.indexOf('/') + 1),
                        max == null ? Integer.MAX_VALUE : Integer.parseInt(max));
            }
        } else if (store.userByJid(to) != null && presence.hasAttribute("type")) {
            // subscription requests: everyone in the group already sees everyone
            send("<presence type='subscribed' from='" + ChatStore.bare(to) + "' to='" + Xml.esc(fullJid) + "'/>");
        }
    }

    /** An occupant's presence in a room, as MUC writes it. */
    String occupantPresence(String roomJid, String nick, XmppSession of, String to, boolean self, boolean leaving) {
        return "<presence from='" + roomJid + "/" + Xml.esc(nick) + "' to='" + Xml.esc(to) + "'"
                + (leaving ? " type='unavailable'" : "") + "><x xmlns='" + MUC_USER + "'>"
                + "<item affiliation='member' role='" + (leaving ? "none" : "participant") + "' jid='" + Xml.esc(of.fullJid) + "'/>"
                + (self ? "<status code='110'/>" : "") + "</x></presence>";
    }

    private void message(Element message) {
        String to = Xml.attr(message, "to");
        String type = Xml.attr(message, "type");
        String id = Xml.attr(message, "id");
        String body = Xml.text(message, "body");
        Element replace = Xml.child(message, "replace");
        StringBuilder kept = new StringBuilder();
        boolean echo = false;
        for (Element child : Xml.children(message)) {
            if ("x".equals(child.getTagName()) && NS.equals(Xml.attr(child, "xmlns"))) {
                echo = Xml.child(child, "echo") != null;
            } else if (!"body".equals(child.getTagName())) {
                kept.append(Xml.write(child));
            }
        }
        if (to == null) {
            return;
        }
        Room room = store.roomByJid(to);
        if (room != null && !"groupchat".equals(type)) {
            invite(room, message);
            return;
        }
        if (room != null && "groupchat".equals(type)) {
            String roomJid = store.roomJid(room);
            String nick = rooms.get(roomJid);
            if (nick == null || body == null) {
                return;
            }
            Message stored = store.post(roomJid, user.id, body, null);
            stored.replaces = replace == null ? null : Xml.attr(replace, "id");
            String from = roomJid + "/" + nick;
            for (XmppSession occupant : server.occupants(roomJid)) {
                if (occupant == this && store.withholdEchoes) {
                    continue;
                }
                occupant.send(messageXml(stored, "groupchat", from, occupant.fullJid, occupant == this ? id : null,
                        body(stored) + kept));
            }
            return;
        }
        User recipient = store.userByJid(to);
        if (recipient == null) {
            return;
        }
        if (body == null) {
            // chat states and the like go only to the other user
            for (XmppSession session : server.sessions(recipient)) {
                session.send("<message type='chat' from='" + Xml.esc(fullJid) + "' to='" + Xml.esc(session.fullJid) + "'>"
                        + kept + "</message>");
            }
            return;
        }
        Message stored = store.post(store.userJid(recipient), user.id, body, null);
        stored.replaces = replace == null ? null : Xml.attr(replace, "id");
        for (XmppSession session : server.sessions(recipient)) {
            session.send(messageXml(stored, "chat", fullJid, session.fullJid, null, body(stored) + kept));
        }
        if (echo && !store.withholdEchoes) {
            send(messageXml(stored, "chat", fullJid, store.userJid(recipient), id, body(stored) + kept));
        }
    }

    /**
     * Invitations sent to a room (XEP-0045 mediated, several in one {@code <x>}): each invitee
     * becomes a member of a private room and is handed the invitation from the room.
     */
    private void invite(Room room, Element message) {
        for (Element x : Xml.children(message)) {
            if (!"x".equals(x.getTagName()) || !"http://jabber.org/protocol/muc#user".equals(Xml.attr(x, "xmlns"))) {
                continue;
            }
            for (Element invite : Xml.children(x)) {
                User invitee = "invite".equals(invite.getTagName()) ? store.userByJid(Xml.attr(invite, "to")) : null;
                if (invitee == null) {
                    continue;
                }
                synchronized (store) {
                    if (!room.members.contains(invitee.id)) {
                        room.members.add(invitee.id);
                    }
                }
                String reason = Xml.text(invite, "reason");
                for (XmppSession session : server.sessions(invitee)) {
                    session.send("<message from='" + store.roomJid(room) + "' to='" + Xml.esc(session.fullJid) + "'>"
                            + "<x xmlns='http://jabber.org/protocol/muc#user'><invite from='" + Xml.esc(fullJid) + "'>"
                            + (reason != null ? "<reason>" + Xml.esc(reason) + "</reason>" : "") + "</invite></x></message>");
                }
            }
        }
    }

    /** Delivers a message posted through REST (a shared file) to everyone who should see it now. */
    void deliver(Message message, String type, String from) {
        send(messageXml(message, type, from, fullJid, null, body(message)));
    }

    String body(Message message) {
        String xml = "<body>" + Xml.esc(message.body) + "</body>";
        if (message.file != null) {
            String url = "https://" + server.httpsHost() + "/files/" + message.file.id + "/" + message.file.name;
            xml += "<x xmlns='" + PROTOCOL + "muc#room'><file><file_url>" + Xml.esc(url) + "</file_url><name>"
                    + Xml.esc(message.file.name) + "</name><size>" + message.file.data.length + "</size></file></x>";
        }
        return xml;
    }

    String messageXml(Message message, String type, String from, String to, String id, String children) {
        return "<message type='" + type + "' from='" + Xml.esc(from) + "' to='" + Xml.esc(to) + "'"
                + (id != null ? " id='" + Xml.esc(id) + "'" : "") + " mid='" + message.mid + "' ts='" + ts(message.micros)
                + "' from_jid='" + store.userJid(store.user(message.from)) + "'>" + children + "</message>";
    }

    static String ts(long micros) {
        return String.format(Locale.US, "%d.%06d", micros / 1000000, micros % 1000000);
    }

    static String iso(long micros) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(micros / 1000).atOffset(ZoneOffset.UTC));
    }
}
