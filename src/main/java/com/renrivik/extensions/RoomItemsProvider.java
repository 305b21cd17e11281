package com.renrivik.extensions;

import com.renrivik.model.RoomItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a disco#items answer into DiscoverItems whose items are RoomItems, each with the room
 * details the server put in it (an x element in the room namespace).
 */
public class RoomItemsProvider implements IQProvider {

    private static final RenriVikExtension.Provider DETAILS_PROVIDER = RenriVikExtension.Provider.mucProvider();

    public RoomItemsProvider() {
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        DiscoverItems discoverItems = new DiscoverItems();
        discoverItems.setNode(parser.getAttributeValue(null, "node"));
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                discoverItems.addItem(parseSingleItem(parser));
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                done = true;
            }
        }
        return discoverItems;
    }

    /**
     * Reads the item the parser stands on (its start tag) up to its end tag.
     */
    public static RoomItem parseSingleItem(XmlPullParser parser) throws Exception {
        RoomItem item = new RoomItem(parser.getAttributeValue(null, "jid"));
        item.setName(parser.getAttributeValue(null, "name"));
        item.setNode(parser.getAttributeValue(null, "node"));
        boolean done = parser.isEmptyElementTag();
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG
                    && DETAILS_PROVIDER.getRootElement().equals(parser.getName())
                    && DETAILS_PROVIDER.getNamespace().equals(parser.getNamespace())) {
                item.setDetails((RenriVikExtension) DETAILS_PROVIDER.parseExtension(parser));
            } else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                done = true;
            }
        }
        return item;
    }
}
