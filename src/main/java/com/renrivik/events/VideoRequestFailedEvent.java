/*
 * Plain event holding only the JID of a failed video request, returned by getJid and shown in
 * quotes by toString.
 */
package com.renrivik.events;

public class VideoRequestFailedEvent extends Event {
	private final String jid;

	public VideoRequestFailedEvent(String jid) {
		super();
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("VideoRequestFailedEvent{");
		sb.append("jid='").append(jid).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
