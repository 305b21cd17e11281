/*
 * The socket side runs on one daemon thread that serves a single client and reads one char at a
 * time, while the BOSH side runs on the JDK HTTP server. Tests read the two ports, connect, then
 * check socketSignIns. Closing stops both servers and the accepted socket.
 */
package com.renrivik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chat server on 127.0.0.1 for the connection tests, answering as stubs/PROTOCOL.md says: a BOSH
 * endpoint that does not take the sign-in (it ends the session with "see-other-uri"), and a
 * direct socket that takes any sign-in, answers with the user's jid, token and hosts, and then
 * sends the given stanzas.
 */
public class LocalChatServer implements Closeable {

    public static final String DOMAIN = "chat.example";
    public static final String JID = "1_42@chat.example/Android-1";

    private static final String BOSH_NS = "http://jabber.org/protocol/httpbind";
    /**
     * This matches a whole <auth ...>text</auth> element whose content holds no tags.
     */
    private static final Pattern AUTH = Pattern.compile("<auth [^>]*>[^<]*</auth>");

    /** Every sign-in packet received on the socket. */
    public final BlockingQueue<String> socketSignIns = new LinkedBlockingQueue<>();

    private final ServerSocket socketServer;
    private final HttpServer boshServer;
    /**
     * These stanzas are written to the socket right after the sign-in result, in the given order.
     */
    private final String[] afterSignIn;
    /**
     * The acceptor thread sets this, and close closes it if a client connected.
     */
    private Socket client;

    public LocalChatServer(String... afterSignIn) throws IOException {
        this.afterSignIn = afterSignIn;
        // With port 0 the system picks the port, and the backlog of 1 lets one pending connection
        // wait on loopback.
        socketServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override public void run() {
                serveSocket();
            }
        });
        // As a daemon, this thread does not keep the JVM alive if the socket is never closed.
        acceptor.setDaemon(true);
        acceptor.start();

        boshServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        boshServer.createContext("/http-bind", exchange -> answerBosh(exchange));
        boshServer.start();
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    public int boshPort() {
        return boshServer.getAddress().getPort();
    }

    private void answerBosh(HttpExchange exchange) throws IOException {
        String request = read(exchange.getRequestBody());
        String answer;
        // The auth check comes before the sid check, so a request holding both is refused.
        if (request.contains("<auth ")) {
            answer = "<body xmlns='" + BOSH_NS + "' type='terminate' condition='see-other-uri'/>";
        } else if (!request.contains(" sid=")) {
            answer = "<body xmlns='" + BOSH_NS + "' sid='bosh-1' wait='60' inactivity='30' requests='2'"
                    + " hold='1' ver='1.6' from='" + DOMAIN + "'/>";
        } else {
            // Any other request in a session gets an empty body.
            answer = "<body xmlns='" + BOSH_NS + "'/>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The length is the UTF-8 byte count, not the string length.
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private void serveSocket() {
        try {
            // Only the first connection is served, and later ones are never accepted.
            client = socketServer.accept();
            Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
            Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            StringBuilder received = new StringBuilder();
            boolean streamOpened = false;
            int c;
            // The loop reads until the client closes the stream or close makes read throw.
            while ((c = in.read()) != -1) {
                received.append((char) c);
                // The stream header is answered once, at the first '>' after <stream:stream has
                // arrived, with an empty features list.
                if (!streamOpened && received.indexOf("<stream:stream") >= 0 && c == '>') {
                    streamOpened = true;
                    out.write("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
                            + " xmlns:stream='http://etherx.jabber.org/streams' id='socket-1' from='"
                            + DOMAIN + "' version='1.0'><stream:features></stream:features>");
                    out.flush();
                }
                Matcher auth = AUTH.matcher(received);
                // The check runs only when a '>' arrives, since an auth element can only be
                // complete then.
                if (c == '>' && auth.find()) {
                    socketSignIns.add(auth.group());
                    // Clearing the buffer keeps the same auth element from matching again on the
                    // next '>'.
                    received.setLength(0);
                    // The server answers with the user's jid, token-2 and the hosts, then the
                    // given stanzas, all in one flush.
                    out.write("<iq type='result' id='auth-1'><auth xmlns='http://renrivik.com' jid='" + JID
                            + "' oauth_token='token-2' web_host='www.example' api_host='api.example'"
                            + " chat_host='" + DOMAIN + "' muc_host='conf." + DOMAIN + "'/></iq>");
                    for (String stanza : afterSignIn) {
                        out.write(stanza);
                    }
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the test has closed the server
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the server socket makes a pending accept throw, which ends the acceptor thread,
        // and closing the client does the same for a pending read.
        boshServer.stop(0);
        socketServer.close();
        if (client != null) {
            client.close();
        }
    }
}
