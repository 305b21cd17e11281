/*
 * Sends an empty profile query and parses the answer. The Provider walks the query's child
 * elements and copies the text of email, title, photo_large and timezone into the matching fields,
 * so each getter returns null for a field the answer left out.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server for a user's profile (sent to the user's jid); the answer carries the profile
 * fields as child elements of the query.
 */
public class ProfileIQ extends IQ {
    public static final String NAMESPACE = "http://renrivik.com/protocol/profile";
    public static final String ELEMENT_NAME = "query";

    private String email;
    private String title;
    private String photoLarge;
    private String timezone;

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoLarge() {
        return photoLarge;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public String getChildElementXML() {
        // The request carries no fields; the namespace alone tells the server what is asked.
        return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\"/>";
    }

    public static class Provider implements IQProvider {
        public Provider() {
        }

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            ProfileIQ iq = new ProfileIQ();
            boolean done = false;
            while (!done) {
                // nextText leaves the parser on each field's end tag, so the loop continues after
                // it; unknown child elements are passed over event by event.
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("email".equals(name)) {
                        iq.email = parser.nextText();
                    } else if ("title".equals(name)) {
                        iq.title = parser.nextText();
                    } else if ("photo_large".equals(name)) {
                        iq.photoLarge = parser.nextText();
                    } else if ("timezone".equals(name)) {
                        iq.timezone = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
