/*
 * Carries a list of emoticon definitions and an optional version string in a query element in the
 * emoticons namespace. getChildElementXML writes ver and the emoticons list as XML. The nested
 * Provider reads the same shape back into a new instance and also picks up a path_prefix value.
 * The public fields are the state the two sides share: the provider fills them, and the serializer
 * reads ver and emoticons directly.
 */
package com.renrivik.extensions;

import com.renrivik.model.Emoticon;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EmoticonIQ extends IQ {
	public final static String NAMESPACE = "http://renrivik.com/protocol/emoticons";
	public final static String ELEMENT_NAME = "query";
	
	/**
	 * Set only by the provider from a path_prefix element; getChildElementXML never writes it.
	 */
	public String pathPrefix = null;
	public ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
	public String ver = null;

	public EmoticonIQ() {
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<");
		buf.append(ELEMENT_NAME);
		buf.append(" xmlns=\"");
		buf.append(NAMESPACE);
		buf.append("\"");
		
		// The ver attribute is written only when ver is not null, empty or whitespace; both
		// branches close the opening tag.
		if(StringUtils.isNotBlank(ver)) {
			buf.append(" ver=\"");
			buf.append(ver);
			buf.append("\">");
		} else {
			buf.append(">");
		}

		// Each emoticon becomes one item with path, shortcut, w and h children, in that order.
		// Path and shortcut text is escaped for XML; w and h are appended as they are.
		for (Emoticon emoticon : emoticons) {
			buf.append("<item>");
			buf.append("<path>");
			buf.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(emoticon.path));
			buf.append("</path>");

			buf.append("<shortcut>");
			buf.append(org.jivesoftware.smack.util.StringUtils.escapeForXML(emoticon.shortcut));
			buf.append("</shortcut>");

			buf.append("<w>");
			buf.append(emoticon.width);
			buf.append("</w>");

			buf.append("<h>");
			buf.append(emoticon.height);
			buf.append("</h>");
			buf.append("</item>");
		}

		buf.append("</");
		buf.append(ELEMENT_NAME);
		buf.append(">");

		return buf.toString();
	}
	
	public static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			EmoticonIQ iq = new EmoticonIQ();
			// A builder exists before any item, so w, h, path or shortcut tags outside an item do
			// not fail; each item start tag replaces it with a fresh one.
			Emoticon.Builder curEmoBuilder = Emoticon.newBuilder();
			
			boolean done = false;

			// ver is read only if the parser is already on the query start tag when parseIQ is
			// called.
			if(XmlPullParser.START_TAG == parser.getEventType() && parser.getName().equals("query")) {
				iq.ver = parser.getAttributeValue(null, "ver");
			}
			
			while (!done) {
				int event = parser.next();

				if(XmlPullParser.START_TAG == parser.getEventType() && parser.getName().equals("path_prefix")) {
					iq.pathPrefix = parser.nextText();
				}

				if(event == XmlPullParser.START_TAG) {
					if (parser.getName().equals("item")) {
						curEmoBuilder = Emoticon.newBuilder();
					} else if(parser.getName().equals("path")) {
						curEmoBuilder.path(parser.nextText());
					} else if(parser.getName().equals("shortcut")) {
						curEmoBuilder.shortcut(parser.nextText());
					} else if(parser.getName().equals("w")) {
						// For w and h, Integer.parseInt throws NumberFormatException on empty or
						// non-numeric text, which ends the whole parse.
						curEmoBuilder.width(Integer.parseInt(parser.nextText()));
					} else if(parser.getName().equals("h")) {
						curEmoBuilder.height(Integer.parseInt(parser.nextText()));
					}
				} else if(event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					// An emoticon is built and added at each item end tag, so two item elements
					// yield two entries in document order.
					iq.emoticons.add(curEmoBuilder.build());
				} else if (event == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {// break on end of IQ packet
					done = true;
				}
			}

			return iq;
		}
	}
}
