package com.renrivik.extensions;

import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.Base64;

public class AuthPacket extends Packet {
    private final String authData;
    private final String resource;
    private final boolean restartStreamAfterAuth;
    private final boolean oAuth;

    /**
     * This packet is designed to be human readable.  If you pass in a password with any
     * control characters, bad things will happen.
     *
     * @param username is the username EXCLUDING the domain
     * @param password The password
     * @param resource The resource
     * @param restartStreamAfterAuth Whether to restart_stream after authenticating
     */
    private AuthPacket(String username, String password, String resource, boolean restartStreamAfterAuth) {
        try {
            byte[] utf8username = username.getBytes("UTF8");
            byte[] utf8pass = password.getBytes("UTF8");
            byte[] utf8resource = resource.getBytes("UTF8");

            // Get the socket message
            // Size is null character + username + null character + password + null character + resource
            byte[] plain = new byte[utf8username.length
                    + utf8pass.length
                    + utf8resource.length
                    + 3];

            int pos = 0;
            plain[pos++] = '\u0000';
            System.arraycopy(utf8username, 0, plain, pos, utf8username.length);
            pos += utf8username.length;
            plain[pos++] = '\u0000';
            System.arraycopy(utf8pass, 0, plain, pos, utf8pass.length);
            pos += utf8pass.length;
            plain[pos++] = '\u0000';
            System.arraycopy(utf8resource, 0, plain, pos, utf8resource.length);

            // Encode in Base64
            authData = Base64.encodeBytes(plain, Base64.DONT_BREAK_LINES);

            this.resource = resource;
            this.restartStreamAfterAuth = restartStreamAfterAuth;
            this.oAuth = false;

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

    private AuthPacket(String token, String resource, boolean restartStreamAfterAuth) {
        oAuth = true;
        try {
            byte[] utf8token = token.getBytes("UTF8");
            byte[] utf8resource = resource.getBytes("UTF8");
            byte[] plain = new byte[utf8token.length
                    + utf8resource.length
                    + 2];

            int pos = 0;
            plain[pos++] = '\u0000';
            System.arraycopy(utf8token, 0, plain, pos, utf8token.length);
            pos += utf8token.length;
            plain[pos++] = '\u0000';
            System.arraycopy(utf8resource, 0, plain, pos, utf8resource.length);

            // Encode in Base64
            authData = Base64.encodeBytes(plain, Base64.DONT_BREAK_LINES);

            this.resource = resource;
            this.restartStreamAfterAuth = restartStreamAfterAuth;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

    public static AuthPacket createUserPassAuthPacket(String username, String password, String resource, boolean restartStreamAfterAuth) {
        return new AuthPacket(username, password, resource, restartStreamAfterAuth);
    }

    public static AuthPacket createOAuthAuthPacket(String token, String resource, boolean restartStreamAfterAuth) {
        return new AuthPacket(token, resource, restartStreamAfterAuth);
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<auth xmlns=\"http://renrivik.com\" node=\"");
        sb.append(resource);
        sb.append("\" ver=\"3031000");
        if (oAuth) {
            sb.append("\" mechanism=\"oauth2\"");
        } else {
            sb.append("\" oauth2_token=\"true\"");
        }
        if (restartStreamAfterAuth) {
            sb.append(" restart_stream=\"true\"");
        }
        sb.append(">");
        sb.append(authData).append("</auth>");
        return sb.toString();
    }
}
