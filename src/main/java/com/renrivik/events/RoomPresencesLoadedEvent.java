/*
 * Plain event naming the ChatHost whose room presences were loaded. The host may be null, and
 * getJid then returns null instead of reading the jid field.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class RoomPresencesLoadedEvent extends Event {
	
	private final ChatHost host;

	public RoomPresencesLoadedEvent(final ChatHost chatHost) {
		this.host = (chatHost != null ? chatHost : null);
	}
	
	public String getJid() {
		return (host != null ? host.jid : null);
	}

	public ChatHost getChatHost() {
		return host;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("RoomPresencesLoadedEvent{");
		sb.append("host=").append(host);
		sb.append('}');
		return sb.toString();
	}
}
