/*
 * Parses one raw groupchat stanza with Smack's parser and maps it to a RenriVikMessage. It checks
 * that the server's mid and ts attributes and its from_jid attribute survive the mapping, and that
 * the room address and nickname come from the from address.
 */
package com.renrivik.model;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * A room message as the server delivers it (stubs/PROTOCOL.md) keeps the server's message id,
 * its microsecond time and its real sender through MessageDataMapper.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDataMapperTest {

    @Test
    public void serverMessageIdTimeAndSender() throws Exception {
        XmlPullParser parser = new MXParser();
        // Namespace processing is switched on so the stanza is read as Smack expects when parsing.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<message from='1_room@conf.chat.example/Jo Smith' to='1_42@chat.example'"
                + " type='groupchat' id='c-7' mid='m-123' ts='1423496149.035559' from_jid='1_7@chat.example'>"
                + "<body>hi</body></message>"));
        // Moves the parser onto the message start tag, where parseMessage has to begin.
        parser.next();
        Message message = (Message) PacketParserUtils.parseMessage(parser);

        RenriVikMessage mapped = new MessageDataMapper(null).from(message).build();

        assertEquals("m-123", mapped.messageId);
        // The ts value 1423496149.035559 is seconds with a six-digit fraction: 1423496149 ×
        // 1,000,000 + 35559 = 1423496149035559 microseconds.
        assertEquals(1423496149035559L, mapped.microsEpoch);
        assertEquals("1_7@chat.example", mapped.fromJid);
        // The from address splits at the slash: the part before it is the room and the resource
        // after it is the display name.
        assertEquals("1_room@conf.chat.example", mapped.contextJid);
        assertEquals("Jo Smith", mapped.displayName);
    }
}
