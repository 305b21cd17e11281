/*
 * Plain event describing one call state change for a peer JID, as a Type plus a set of media. It
 * can be built from a received VideoExtension action, from an existing EnumSet, or from a list of
 * media; the last two constructors build a new set of their own.
 */
package com.renrivik.events;

import com.renrivik.extensions.VideoExtension;
import com.renrivik.video.VideoMedium;

import java.util.Collections;
import java.util.EnumSet;

public class VideoCallEvent extends Event {
	/**
	 * Each type records whether it closes the call: STOPPED, DECLINED, SELF_DECLINED and LEFT do,
	 * while the other four do not.
	 */
	public static enum Type {
		STARTED(false),
		STOPPED(true),
		INCOMING(false),
		SELF_ANSWERED(false),
		DECLINED(true),
		SELF_DECLINED(true),
		LEFT(true),
		IGNORE(false);
		
		private final boolean endsCall;
		private Type(final boolean endsCall) {
			this.endsCall = endsCall;
		}
		public boolean endsCall() {
			return endsCall;
		}
	}
	
	private final Type type;
	
	private final String jid;
	private final EnumSet<VideoMedium> media;
	
	public VideoCallEvent(final VideoExtension.Action action, final String jid) {
		this.jid = jid;
		this.media = VideoMedium.defaultSet();
		// Only DECLINE (mapped to DECLINED) and HANGUP (mapped to LEFT) are accepted. Any other
		// action, such as CALL, throws IllegalArgumentException, and a null action fails earlier
		// with NullPointerException at action.name().
		if (VideoExtension.Action.DECLINE.equals(action)) {
			this.type = Type.DECLINED;
		} else if (VideoExtension.Action.HANGUP.equals(action)) {
			this.type = Type.LEFT;
		} else {
			throw new IllegalArgumentException("No VideoCallEvent corresponds to this VideoData.Action: " + action.name());
		}
	}
	
	public VideoCallEvent(final Type type, final String jid, final EnumSet<VideoMedium> media) {
		this.type = type;
		this.jid = jid;
		// Copying means later changes to the caller's set do not reach this event; an empty
		// EnumSet copies without error.
		this.media = EnumSet.copyOf(media);
	}

	public VideoCallEvent(final Type type, final String jid, final VideoMedium... media) {
		this.type = type;
		this.jid = jid;
		this.media = EnumSet.noneOf(VideoMedium.class);
		// Duplicates in the varargs collapse into one entry, and an empty call leaves the set
		// empty.
		Collections.addAll(this.media, media);
	}
	
	public Type getType() {
		return type;
	}

	public String getJid() {
		return jid;
	}
	
	public boolean hasMedium(VideoMedium medium) {
		return media.contains(medium);
	}
	
	public EnumSet<VideoMedium> getMedia() {
		return media;
	}

	@Override
	public String toString() {
		return "VideoCallEvent [type=" + type + ", jid=" + jid + ", media=" + media + "]";
	}
}
