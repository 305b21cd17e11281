/*
 * Requests a rooms hash token and holds the server's reply. The outgoing query carries only the
 * use_full_list attribute, which stays false unless setUseFullList is called. The Provider fills
 * roomHashToken from the reply, and createTokenRevocationIQ returns a GET request with default
 * settings.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RoomHashIQ extends IQ {
	public String roomHashToken;
	private boolean useFullList = false;

	public static final String NAMESPACE = "http://renrivik.com/protocol/rooms#hash";
	public static final String ELEMENT_NAME = "query";

	public void setUseFullList(boolean useFullList) {
		this.useFullList = useFullList;
	}

	public RoomHashIQ() {
	}

	public String getHash() {
		return roomHashToken;
	}

	public static RoomHashIQ createTokenRevocationIQ() {
		RoomHashIQ iq = new RoomHashIQ();
		iq.setType(IQ.Type.GET);
		return iq;
	}

	@Override
	public String getChildElementXML() {
		// Note: please be mindful of the xml spacing in the children element
		// before changing this.
		return "<query xmlns=\"" + NAMESPACE + "\" use_full_list=\"" + useFullList + "\" />";
	}

	public static class Provider implements IQProvider {
		public Provider() {
		}

		public IQ parseIQ(XmlPullParser parser) throws Exception {
			RoomHashIQ iq = new RoomHashIQ();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				// Only the first text event in the reply becomes the token, and later text is
				// ignored. Reading ends at the query end tag, or at document end so that a cut-off
				// stream cannot spin forever.
				if ((eventType == XmlPullParser.TEXT) && iq.roomHashToken == null) {
					iq.roomHashToken = parser.getText();
				} else if ((eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))
						|| (eventType == XmlPullParser.END_DOCUMENT)) {
					done = true;
				}
			}
			return iq;
		}
	}

}
