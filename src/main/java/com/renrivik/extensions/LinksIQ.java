/*
 * Parses a list of shared links from a query element in the links namespace into LinkItem objects.
 * These are stored in the item list inherited from SharedItemsIQ and ordered with sortItems before
 * returning.
 */
package com.renrivik.extensions;

import com.renrivik.model.LinkItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LinksIQ extends SharedItemsIQ<LinkItem> {
    public final static String NAMESPACE = "http://renrivik.com/protocol/links";
    public final static String ELEMENT_NAME = "query";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public LinksIQ() {

    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            LinksIQ iq = new LinksIQ();
            boolean done = false;

            // Holds the item being filled; id, url, user_id and date tags are only expected after
            // an item start tag, since this is null before the first one.
            LinkItem currentItem = null;
            while (!done) {
                int event = parser.next();

                if (event == XmlPullParser.END_TAG && LinksIQ.ELEMENT_NAME.equals(parser.getName())) {
                    done = true;//break on end of IQ packet
                }
                else if(event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        currentItem = new LinkItem();
                        // Each item is added to the list as soon as its start tag is seen, then
                        // filled by the child tags that follow.
                        iq.getItems().add(currentItem);
                    } else if(parser.getName().equals("id")) {
                        currentItem.setId(parser.nextText());
                    } else if(parser.getName().equals("url")) {
                        currentItem.setUrl(parser.nextText());
                    } else if(parser.getName().equals("user_id")) {
                        // Integer.valueOf throws NumberFormatException on non-numeric text; date
                        // is stored as raw text without parsing.
                        currentItem.setUserId(Integer.valueOf(parser.nextText()));
                    } else if(parser.getName().equals("date")) {
                        currentItem.setDate(parser.nextText());
                    }
                }
            }
            iq.sortItems();
            return iq;
        }
    }
}
