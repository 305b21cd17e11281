/*
 * Plain event describing a video request toward a JID. It holds the Role (CALLER or CALLEE), the
 * media wanted, and whether the request is NEW_CALL, RESUME_CALL or SWITCH_CALL. All four values
 * are stored as passed, including the EnumSet reference, with no null checks.
 */
package com.renrivik.events;

import com.renrivik.video.VideoMedium;

import java.util.EnumSet;

public class VideoRequestedEvent extends Event {
	public enum Role {CALLER, CALLEE}
	public enum RequestType{NEW_CALL, RESUME_CALL, SWITCH_CALL};
	private final String jid;
	private final Role role;
	private final EnumSet<VideoMedium> media;
	private final RequestType requestType;
	
	public VideoRequestedEvent(final String jid, final Role role,
			final EnumSet<VideoMedium> media, final RequestType requestType) {
		this.jid = jid;
		this.role = role;
		this.media = media;
		this.requestType = requestType;
	}

	public String getJid() {
		return jid;
	}
	
	public Role getRole() {
		return role;
	}
	
	public EnumSet<VideoMedium> getMedia() {
		return media;
	}
	
	public RequestType getRequestType() {
		return requestType;
	}

	@Override
	public String toString() {
		return "VideoRequestedEvent [jid=" + jid + ", role=" + role
				+ ", media=" + media + ", requestType=" + requestType + "]";
	}
}
