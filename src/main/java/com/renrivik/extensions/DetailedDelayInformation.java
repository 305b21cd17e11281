/*
 * Delay stamp extension in the urn:xmpp:delay namespace that Provider builds from the stamp and
 * from_jid attributes. Parsing tries ISO 8601 first and falls back to the legacy XEP-0091
 * formatter inherited from DelayInformation.
 */
package com.renrivik.extensions;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.util.time.ISO8601Utils;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;

public class DetailedDelayInformation extends DelayInformation implements PacketExtension {
    public static final String ELEMENT_NAME = "delay";
    public static final String NAMESPACE = "urn:xmpp:delay";

    private static final String TAG = "DetailedDelayInformati";

    public DetailedDelayInformation(Date date) {
        super(date);
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Attributes are looked up under the empty-string namespace, and XmlPullParser returns
            // null for a missing attribute.
            String stampString = parser.getAttributeValue("", "stamp");
            Date date = null;
            try {
                date = ISO8601Utils.parse(stampString);
            } catch (IllegalArgumentException e) {
                // Fall back to the legacy XEP-0091 format; the shared formatter is not thread-safe
                synchronized (XEP_0091_UTC_FORMAT) {
                    try {
                        date = XEP_0091_UTC_FORMAT.parse(stampString);
                    } catch (ParseException parseException) {
                        // When both formats fail, the error is only logged and date stays null, so
                        // the extension is still built with a null date instead of aborting the
                        // stanza parse.
                        Sawyer.e(TAG , parseException, "Unable to parse datetime string");
                    }
                }
            }

            DetailedDelayInformation delay = new DetailedDelayInformation(date);
            // The sender comes from from_jid, not the standard from attribute; if from_jid is
            // absent, setFrom receives null.
            delay.setFrom(parser.getAttributeValue("", "from_jid"));

            return delay;
        }
    }
}
