/*
 * Carries a list of room add and delete notifications. The Provider walks the query and turns each
 * item start tag into a RoomPushItem. The item takes its jid, name and status attributes, and its
 * details come from a RenriVikExtension.Provider that is handed the parser. getChildElementXML
 * writes the items back out through RoomPushItem.toXML, and getRoomItem converts an item into a
 * RoomItem with its jid, details and name.
 */
package com.renrivik.extensions;

import com.renrivik.model.RoomItem;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RoomPushIQ extends IQ {

	/**
	 * A mutable list that getItems returns as is; the Provider appends to it while parsing.
	 */
	private Collection<RoomPushItem> items = new ArrayList<RoomPushItem>();

	public Collection<RoomPushItem> getItems() {
		return items;
	}

	private void addRoomPushItem(RoomPushItem item) {
		getItems().add(item);
	}

	/**
	 * Built once with element name "item" and NAMESPACE, then reused for the details of every
	 * parsed item.
	 */
	private static final RenriVikExtension.Provider MUC_EXTENSION_PROVIDER
		= new RenriVikExtension.Provider("item", RoomPushIQ.NAMESPACE);

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://renrivik.com/";
	public static final String ALT_NAMESPACE = "http://renrivik.com/protocol/muc#room";

    public static class RoomPushItem {
        public enum Type {
            DELETE, ADD
        }

        private Type type;
        private String jid;
        private RenriVikExtension details;
		private String name;

		public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public RenriVikExtension getDetails() {
            return details;
        }

        public void setDetails(RenriVikExtension details) {
            this.details = details;
        }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The add or delete type is not carried over; only jid, details and name are.
		 */
		public RoomItem getRoomItem() {
			RoomItem roomItem = new RoomItem(jid);
			roomItem.setDetails(details);
			roomItem.setName(name);
			return roomItem;
		}

		public Object toXML() {
			StringBuilder sb = new StringBuilder();
			// A null jid or name becomes an empty attribute value rather than the text "null".
			sb.append("<item jid=\"").append(StringUtils.defaultString(jid)).append("\" ");
			// Any type other than DELETE, null included, is written as "added". This matches the
			// parser, which maps every status other than "deleted" to ADD.
			sb.append("status=\"").append(Type.DELETE.equals(type) ? "deleted" : "added").append("\" ");
			sb.append("name=\"").append(StringUtils.defaultString(name)).append("\"");
			sb.append(">");
			if (details != null) {
				sb.append(details.toXML());
			}
			sb.append("</item>");
			return sb.toString();
		}

	}

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        // Output always uses NAMESPACE, never ALT_NAMESPACE.
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        for (RoomPushItem item : getItems()) {
        	sb.append(item.toXML());
        }
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider implements IQProvider {
        public Provider() {
        }

        public IQ parseIQ(XmlPullParser parser) throws Exception {
            RoomPushIQ roomPush = new RoomPushIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                // Only the query end tag stops the loop; item end tags and all other events fall
                // through.
                if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    done = true;
                } else if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    RoomPushItem item = new RoomPushItem();
                    item.setJid(parser.getAttributeValue(null, "jid"));
					item.setName(parser.getAttributeValue(null, "name"));
					boolean isDeleted = "deleted".equals(parser.getAttributeValue(null, "status"));
					item.setType(isDeleted ? RoomPushItem.Type.DELETE : RoomPushItem.Type.ADD);
					// The details provider is called while the parser still stands on the item
					// start tag; the loop carries on from wherever that provider leaves the
					// parser.
					item.setDetails((RenriVikExtension) MUC_EXTENSION_PROVIDER.parseExtension(parser));
                    roomPush.addRoomPushItem(item);
                }
            }
            return roomPush;
        }

    }

}
