/*
 * Plain event pairing a ChatHost with a Smack Presence packet. Both are stored as passed, with no
 * null checks, and exposed through getters; toString joins the two objects' own string forms.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

import org.jivesoftware.smack.packet.Presence;

public class PresenceErrorEvent extends Event {
	private final ChatHost chatHost;
	private final Presence presence;

	public PresenceErrorEvent(final ChatHost chatHost,
			final Presence presence) {
		super();
		this.chatHost = chatHost;
		this.presence = presence;
	}

	public ChatHost getChatHost() {
		return chatHost;
	}

	public Presence getPresence() {
		return presence;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PresenceErrorEvent{");
		sb.append("chatHost=").append(chatHost);
		sb.append(", presence=").append(presence);
		sb.append('}');
		return sb.toString();
	}
}
