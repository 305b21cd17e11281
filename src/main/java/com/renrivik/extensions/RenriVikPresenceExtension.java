/*
 * Represents a presence extension carrying a mobile type, an action and a set of user IDs,
 * serialized as one element in the presence namespace with uid children. The element name is
 * chosen by the caller, so the same class serves as the mobile presence extension and, through
 * PresenceIQ, as a query child. The nested Provider reads only the type and action attributes.
 * from looks the extension up on a Presence by the mobile name.
 */
package com.renrivik.extensions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This is the RenriVik simplified presence 'XEP'.
 *
 *    http://renrivik.com/protocol/presence
 *
 */
public class RenriVikPresenceExtension implements PacketExtension {
    public final static String NAMESPACE = "http://renrivik.com/protocol/presence";

	public final static String ELEMENT_NAME = "mobile";
    /**
     * Instance element name used by toXML, getElementName and equals; ELEMENT_NAME is only the
     * name used for lookups and parsing.
     */
    private String elementName;

    public String mobile = null;
    public String action;

    /**
     * A HashSet, so repeated IDs are stored once and the uid children are written in no defined
     * order.
     */
    private Set<Integer> userIds;

    public RenriVikPresenceExtension(String elementName) {
        this.elementName = elementName;
        this.userIds = new HashSet<Integer>();
    }
    
    /**
     * Parses RenriVikPresenceExtension from the given {@link Presence} packet if possible.
     * @param presence to parse for extension
     * @return the extension or null if not present
     */
    public static RenriVikPresenceExtension from(Presence presence) {
    	return (RenriVikPresenceExtension) 
    			presence.getExtension(RenriVikPresenceExtension.ELEMENT_NAME, RenriVikPresenceExtension.NAMESPACE);
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public Set<Integer> getUserIds() {
        return userIds;
    }

    public void addUserId(int uid) {
        userIds.add(uid);
    }

    public void addAllUserIds(Collection<Integer> uids) {
        userIds.addAll(uids);
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text; removing an ID not in the
     * set changes nothing.
     */
    public void removeUserId(String userId) {
        userIds.remove(Integer.valueOf(userId));
    }

    @Override
    public String toXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<").append(elementName);
        buf.append(" xmlns=\"").append(getNamespace()).append("\"");

        // mobile and action are appended as attributes as given, and only when non-null.
        if (this.mobile != null) {
            buf.append(" mobile=\"").append(this.mobile).append("\"");
        }

        if (this.action != null) {
            buf.append(" action=\"").append(this.action).append("\"");
        }

        // With no IDs the element self-closes. With IDs 5 and 7 under element name query it
        // becomes <query ...><uid>5</uid><uid>7</uid></query>, in set order.
        if (getUserIds().isEmpty()) {
            buf.append(" />");
        } else {
            buf.append(">");
            for (Integer uid : getUserIds()) {
                buf.append("<uid>").append(uid).append("</uid>");
            }
            buf.append("</").append(elementName).append(">");
        }

        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RenriVikPresenceExtension that = (RenriVikPresenceExtension) o;

        // Compares element name, action, mobile and user IDs, the same four fields hashCode
        // combines, so equal extensions hash equally.
        if (elementName != null ? !elementName.equals(that.elementName) : that.elementName != null)
            return false;
        if (action != null ? !action.equals(that.action) : that.action != null)
            return false;
        if (mobile != null ? !mobile.equals(that.mobile) : that.mobile != null) return false;
        if (userIds != null ? !userIds.equals(that.userIds) : that.userIds != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mobile != null ? mobile.hashCode() : 0;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (elementName != null ? elementName.hashCode() : 0);
        result = 31 * result + (userIds != null ? userIds.hashCode() : 0);
        return result;
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

            RenriVikPresenceExtension presenceExtension = null;
            boolean done = false;
            while (!done) {
                // Reads the current event before advancing, so a parser already on the mobile
                // start tag has its attributes read there.
                int eventType = parser.getEventType();
                String elementName = parser.getName();
                // Attributes are read at the mobile start tag and parsing ends at the mobile end
                // tag. The type attribute is stored as mobile. uid children are not parsed.
                if (eventType == XmlPullParser.START_TAG && "mobile".equals(elementName)) {
                    presenceExtension = new RenriVikPresenceExtension(parser.getName());
                    presenceExtension.mobile = parser.getAttributeValue("", "type");
                    presenceExtension.action = parser.getAttributeValue("", "action");
                } else if (eventType == XmlPullParser.END_TAG && "mobile".equals(parser.getName())) {
                    done = true;
                }
                // Advancing only while not done leaves the parser on the mobile end tag on return;
                // if that end tag comes without a mobile start tag, the result is null.
                if (!done) {
                    parser.next();
                }
            }

            return presenceExtension;
        }
    }
    
}
