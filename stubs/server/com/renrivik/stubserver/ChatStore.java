package com.renrivik.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the chat service's data: the users, rooms, messages, files and tokens of one
 * group, kept in memory and seeded from seed.json. Every method is synchronized on the store.
 */
public class ChatStore {

    /** The seed file's shape. */
    static class Seed {
        int groupId;
        String groupName;
        String chatHost;
        String mucHost;
        List<User> users = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<SeedMessage> messages = new ArrayList<>();
        List<Emoticon> emoticons = new ArrayList<>();
        Map<String, Integer> oauthCodes = new HashMap<>();
        Map<String, Integer> idpTransactions = new HashMap<>();
    }

    static class SeedMessage {
        String room;
        Integer user;
        int from;
        String body;
        int minutesAgo;
    }

    public static class User {
        public int id;
        public String name;
        public String mentionName;
        public String email;
        public String password;
        public String title;
        public String timezone;
        public boolean admin;
        /** The user's SAML setting as /v2/authenticate/mechanisms gives it: disabled (when null), optional or enforced. */
        public String saml;
        public List<String> autoJoin = new ArrayList<>();
        public int version = 1;
        /** The user's photo as the client sent it (base64 PNG), or null. */
        public String photo;
        /** The push notifications the user takes on mobile (set_push_notif_prefs), by kind. */
        public Map<String, Boolean> push = new LinkedHashMap<>();
        {
            push.put("mention", true);
            push.put("oto_message", true);
            push.put("oto_call", false);
            push.put("room_invite", false);
        }
    }

    public static class Room {
        public int id;
        public String node;
        public String name;
        public String topic;
        public String privacy;
        public int owner;
        public List<Integer> members = new ArrayList<>();
        public int version = 1;
    }

    public static class Emoticon {
        public String shortcut;
        public String path;
        public int w;
        public int h;
    }

    public static class Message {
        public String mid;
        /** Bare jid of the room, or of the user the message was sent to. */
        public String to;
        public int from;
        public String body;
        /** Microseconds since the epoch. */
        public long micros;
        public StoredFile file;
        /** The mid of the message this one corrects (XEP-0308), or null. */
        public String replaces;
    }

    public static class StoredFile {
        public String id;
        public String name;
        public String type;
        public byte[] data;
        public long micros;
    }

    public static class ReadState {
        public String mid;
        public String timestamp;
    }

    public final int groupId;
    public final String groupName;
    public final String chatHost;
    public final String mucHost;
    public final List<Emoticon> emoticons;
    /** Whether /api/features offers the web sign-in (its web_client_reconnect_header) rather than the password form. */
    public volatile boolean webSignIn;
    /** The banner GET /v2/flag serves, as its JSON ({"id","title","body","link_url","link_text",...}), or null for none. */
    public volatile String flag;
    /** Whether a sent message's echo to its sender is withheld (the sender's confirmation never comes). */
    public volatile boolean withholdEchoes;
    /** Whether shared files are refused (the upload gets a server error). */
    public volatile boolean refuseUploads;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Integer> oauthCodes;
    private final Map<String, Integer> idpTransactions;
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<Integer, Map<String, ReadState>> readStates = new HashMap<>();
    private long lastMicros;

    public ChatStore(Path seedFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(in, Seed.class);
            groupId = seed.groupId;
            groupName = seed.groupName;
            chatHost = seed.chatHost;
            mucHost = seed.mucHost;
            emoticons = seed.emoticons;
            oauthCodes = seed.oauthCodes;
            idpTransactions = seed.idpTransactions;
            for (User user : seed.users) {
                users.put(user.id, user);
            }
            for (Room room : seed.rooms) {
                rooms.put(room.id, room);
            }
            long now = System.currentTimeMillis() * 1000;
            for (SeedMessage seeded : seed.messages) {
                Message message = new Message();
                message.mid = UUID.randomUUID().toString();
                message.to = seeded.room != null ? roomJid(roomByNode(seeded.room)) : userJid(users.get(seeded.user));
                message.from = seeded.from;
                message.body = seeded.body;
                message.micros = now - seeded.minutesAgo * 60000000L;
                messages.add(message);
            }
        }
    }

    public String userJid(User user) {
        return groupId + "_" + user.id + "@" + chatHost;
    }

    public String roomJid(Room room) {
        return groupId + "_" + room.node + "@" + mucHost;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByJid(String jid) {
        for (User user : users.values()) {
            if (userJid(user).equalsIgnoreCase(bare(jid))) {
                return user;
            }
        }
        return null;
    }

    /** The user with this e-mail address and password, or null. */
    public synchronized User signIn(String email, String password) {
        User user = userByEmail(email);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** The user with this e-mail address, or null. */
    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The rooms the user may see: public ones and private ones the user belongs to. */
    public synchronized List<Room> rooms(User user) {
        List<Room> visible = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (!"private".equals(room.privacy) || room.members.contains(user.id)) {
                visible.add(room);
            }
        }
        return visible;
    }

    public synchronized Room room(int id) {
        return rooms.get(id);
    }

    /** Deletes the room if the user owns it; whether it did. */
    public synchronized boolean deleteRoom(Room room, User user) {
        return room.owner == user.id && rooms.remove(room.id) != null;
    }

    /** A new room owned by the user, who is its first member; its node is the name in lower case. */
    public synchronized Room createRoom(User owner, String name, String topic, String privacy) {
        Room room = new Room();
        room.id = rooms.size() + 10;
        while (rooms.containsKey(room.id)) {
            room.id++;
        }
        room.node = name.toLowerCase().replaceAll("[^a-z0-9]+", "_");
        room.name = name;
        room.topic = topic;
        room.privacy = privacy;
        room.owner = owner.id;
        room.members.add(owner.id);
        rooms.put(room.id, room);
        return room;
    }

    public synchronized Room roomByNode(String node) {
        for (Room room : rooms.values()) {
            if (room.node.equals(node)) {
                return room;
            }
        }
        return null;
    }

    public synchronized Room roomByJid(String jid) {
        for (Room room : rooms.values()) {
            if (roomJid(room).equalsIgnoreCase(bare(jid))) {
                return room;
            }
        }
        return null;
    }

    /** Stores a message to a room or a user from the given user and gives it its id and time. */
    public synchronized Message post(String toBareJid, int from, String body, StoredFile file) {
        Message message = new Message();
        message.mid = UUID.randomUUID().toString();
        message.to = toBareJid;
        message.from = from;
        message.body = body;
        message.file = file;
        message.micros = Math.max(System.currentTimeMillis() * 1000, lastMicros + 1);
        lastMicros = message.micros;
        messages.add(message);
        return message;
    }

    /**
     * The latest messages of a room, or between the user and another user, older than
     * beforeMicros, oldest first.
     */
    public synchronized List<Message> history(String contextJid, User reader, long beforeMicros, int max) {
        String context = bare(contextJid);
        String readerJid = userJid(reader);
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.micros >= beforeMicros) {
                continue;
            }
            boolean inRoom = message.to.equalsIgnoreCase(context);
            boolean between = message.to.equalsIgnoreCase(context) && message.from == reader.id
                    || message.to.equalsIgnoreCase(readerJid) && userJid(users.get(message.from)).equalsIgnoreCase(context);
            if (roomByJid(context) != null ? inRoom : between) {
                found.add(message);
            }
        }
        return new ArrayList<>(found.subList(Math.max(0, found.size() - max), found.size()));
    }

    public synchronized StoredFile storeFile(String name, String type, byte[] data) {
        StoredFile file = new StoredFile();
        file.id = UUID.randomUUID().toString();
        file.name = name;
        file.type = type;
        file.data = data;
        file.micros = System.currentTimeMillis() * 1000;
        files.put(file.id, file);
        return file;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    /** Issues an access and a refresh token for the user; returns the access token. */
    public synchronized String[] issueTokens(User user) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        return new String[] {access, refresh};
    }

    public synchronized User userForAccessToken(String token) {
        Integer id = token == null ? null : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userForRefreshToken(String token) {
        Integer id = token == null ? null : refreshTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A web sign-in code is good once. */
    public synchronized User redeemCode(String code) {
        Integer id = code == null ? null : oauthCodes.remove(code);
        return id == null ? null : users.get(id);
    }

    /** The user of the identity provider's transaction with this private key, or null; a transaction finishes once. */
    public synchronized User finishIdpTransaction(String privateKey) {
        Integer id = privateKey == null ? null : idpTransactions.remove(privateKey);
        return id == null ? null : users.get(id);
    }

    /** A new web sign-in code for the user. */
    public synchronized String issueCode(User user) {
        String code = "code-" + UUID.randomUUID();
        oauthCodes.put(code, user.id);
        return code;
    }

    public synchronized void revoke(String token) {
        accessTokens.remove(token);
        refreshTokens.remove(token);
    }

    public synchronized void setAutoJoin(User user, List<String> roomJids) {
        user.autoJoin.clear();
        for (String jid : roomJids) {
            Room room = roomByJid(jid);
            if (room != null) {
                user.autoJoin.add(room.node);
            }
        }
    }

    public synchronized Map<String, ReadState> readStates(User user) {
        Map<String, ReadState> states = readStates.get(user.id);
        if (states == null) {
            states = new LinkedHashMap<>();
            readStates.put(user.id, states);
        }
        return states;
    }

    /** Messages to the reader in a room or a one-to-one chat after the given message time. */
    public synchronized int unreadCount(User reader, String contextJid, long afterMicros) {
        int count = 0;
        for (Message message : history(contextJid, reader, Long.MAX_VALUE, Integer.MAX_VALUE)) {
            if (message.micros > afterMicros && message.from != reader.id) {
                count++;
            }
        }
        return count;
    }

    public static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
