/*
 * Sticky event recording the JID of an incoming call and the VideoMedium set it carries; the
 * EnumSet reference is stored and returned as passed.
 */
package com.renrivik.events;

import com.renrivik.video.VideoMedium;

import java.util.EnumSet;

public class IncomingCallReceivedEvent extends StickyEvent {
	private final String jid;
	private final EnumSet<VideoMedium> media;

	public String getJid() {
		return jid;
	}

	public EnumSet<VideoMedium> getMedia() {
		return media;
	}

	public IncomingCallReceivedEvent(final String jid,
			final EnumSet<VideoMedium> media) {
		super();
		this.jid = jid;
		this.media = media;
	}
}
