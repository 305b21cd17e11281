package com.renrivik.extensions;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.util.Base64;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sign-in packet: its attributes, and the NUL-separated credentials it carries in Base64.
 */
public class AuthPacketTest {

    private static final Pattern AUTH = Pattern.compile("<auth xmlns=\"http://renrivik.com\" (.*)>(.*)</auth>");

    private static String[] attributesAndData(AuthPacket packet) {
        Matcher matcher = AUTH.matcher(packet.toXML());
        if (!matcher.matches()) {
            throw new AssertionError(packet.toXML());
        }
        String data = new String(Base64.decode(matcher.group(2)), StandardCharsets.UTF_8);
        return new String[]{matcher.group(1), data};
    }

    @Test
    public void passwordAndTokenSignIns() {
        String[] password = attributesAndData(AuthPacket.createUserPassAuthPacket("jo", "pä ss", "Android-1", true));
        assertEquals("node=\"Android-1\" ver=\"3031000\" oauth2_token=\"true\" restart_stream=\"true\"", password[0]);
        assertEquals("\u0000jo\u0000pä ss\u0000Android-1", password[1]);

        String[] token = attributesAndData(AuthPacket.createOAuthAuthPacket("tok", "Android-1", false));
        assertEquals("node=\"Android-1\" ver=\"3031000\" mechanism=\"oauth2\"", token[0]);
        assertEquals("\u0000tok\u0000Android-1", token[1]);
    }
}
