/*
 * Smack IQ carrying six values under its protocol namespace: scope id, salt, signature, expires,
 * user id and app id. The nested Provider fills these fields from a received query element, and
 * getChildElementXML writes back whichever ones are set. The class offers no setters, so an
 * instance built with the public constructor sends an empty query element.
 */
package com.renrivik.extensions;

import android.annotation.SuppressLint;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VideoIQ extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://renrivik.com/protocol/addlive";

	private String scopeId;
	private String salt;
	private String signature;
	private long expires;
	private long userId;
	private long appId;

	/**
	 * A null scopeJid leaves the recipient unset; the Provider passes null when building received
	 * packets.
	 */
	public VideoIQ(final String scopeJid) {
		if (scopeJid != null) {
			setTo(scopeJid);
		}
	}

	public String getScopeId() {
		return scopeId;
	}
	public String getSalt() {
		return salt;
	}
	public long getExpires() {
		return expires;
	}
	public String getSignature() {
		return signature;
	}
	public long getUserId() {
		return userId;
	}
	public long getAppId() {
		return appId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder xmlBuilder = new StringBuilder("<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
		// Each field is written only when set: strings when non-null and longs when non-zero, so a
		// real value of 0 is left out. Example: salt "ab" with expires 60 and nothing else gives a
		// query wrapping <salt>ab</salt><expires>60</expires>.
		if (scopeId != null) {
			xmlBuilder.append("<scope_id>").append(scopeId).append("</scope_id>");
		}
		if (salt != null) {
			xmlBuilder.append("<salt>").append(salt).append("</salt>");
		}
		if (signature != null) {
			xmlBuilder.append("<signature>").append(signature).append("</signature>");
		}
		if (expires != 0) {
			xmlBuilder.append("<expires>").append(expires).append("</expires>");
		}
		if (userId != 0) {
			xmlBuilder.append("<user_id>").append(userId).append("</user_id>");
		}
		if (appId != 0) {
			xmlBuilder.append("<app_id>").append(appId).append("</app_id>");
		}
		xmlBuilder.append("</" + ELEMENT_NAME + ">");
		return xmlBuilder.toString();
	}

	public static class Provider implements IQProvider {
		public Provider() {}

		@SuppressLint("DefaultLocale")
		@Override
		public IQ parseIQ(final XmlPullParser parser) throws Exception {

			boolean done = false;
			VideoIQ videoIQ = new VideoIQ(null);

			while (!done) {
				int eventType = parser.next();
				// Reading ends at the closing query tag; child tags with other names are ignored.
				if ((eventType == XmlPullParser.END_TAG) && ELEMENT_NAME.equals(parser.getName())) {
					done = true;
				} else if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("scope_id")) {
						videoIQ.scopeId = parser.nextText();
					} else if (parser.getName().equals("salt")) {
						videoIQ.salt = parser.nextText();
					} else if (parser.getName().equals("signature")) {
						videoIQ.signature = parser.nextText();
					} else if (parser.getName().equals("expires")) {
						// Long.parseLong throws NumberFormatException on empty or non-numeric
						// text, and that exception leaves parseIQ; the same applies to user_id and
						// app_id.
						videoIQ.expires = Long.parseLong(parser.nextText());
					} else if (parser.getName().equals("user_id")) {
						videoIQ.userId = Long.parseLong(parser.nextText());
					} else if (parser.getName().equals("app_id")) {
						videoIQ.appId = Long.parseLong(parser.nextText());
					}
				}
			}

			return videoIQ;
		}
	}
}
