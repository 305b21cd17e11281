/*
 * Builds and reads the message-correction element, which names the message being replaced and can
 * carry a timestamp. An outgoing instance is created from a RenriVikMessage and rendered by toXML.
 * Incoming elements are turned back into instances by the nested Provider through the protected
 * constructor.
 */
package com.renrivik.extensions;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.time.EpochTimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * <replace id="xyz123456" />
 */
public class ReplacementExtension implements PacketExtension {

	private String messageId;
	private String timestamp;

	public static final String ELEMENT_NAME = "replace";
	public static final String NAMESPACE = "urn:xmpp:message-correct:0";

	/**
	 * Used by Provider, which sets messageId directly after construction.
	 */
	protected ReplacementExtension() {
	}

	/**
	 * An edited message points at its newest edit: latestEditMid becomes the id, and
	 * EpochTimeUtility formats latestEditMicrosEpoch as seconds. An unedited message uses its own
	 * messageId and getTimeString.
	 */
	public ReplacementExtension(RenriVikMessage message) {
		if (message.latestEditMid != null) {
			this.messageId = message.latestEditMid;
			this.timestamp = EpochTimeUtility.getSecondsEpochWithMicros(message.latestEditMicrosEpoch);
		} else {
			this.messageId = message.messageId;
			this.timestamp = message.getTimeString();
		}
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<");
		xml.append(ELEMENT_NAME);
		xml.append(" xmlns=\"");
		xml.append(NAMESPACE);
		xml.append("\" ");

		if (messageId != null) {
			xml.append("id=\"" + messageId + "\" ");
		}

		if (StringUtils.isNotEmpty(timestamp)) {
			xml.append("ts=\"");
			xml.append(timestamp);
			xml.append("\"");
		}

		xml.append("/>");
		return xml.toString();
	}

	public String getMessageId() {
		return messageId;
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			// The parser stands on the replace start tag; only its id is taken, and reading stops
			// at its end tag. The timestamp of a parsed extension stays null.
			ReplacementExtension ext = new ReplacementExtension();
			ext.messageId = parser.getAttributeValue(null, "id");
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_TAG &&
						ELEMENT_NAME.equals(parser.getName())) {
					done = true;
				}
			}
			return ext;
		}
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
