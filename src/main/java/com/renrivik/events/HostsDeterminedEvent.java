/*
 * Sticky event bundling four host strings (web, API, chat and MUC), set once in the constructor
 * and read back through getters. equals and hashCode both use all four fields and treat null
 * safely, so two events naming the same four hosts compare equal and hash alike.
 */
package com.renrivik.events;

public class HostsDeterminedEvent extends StickyEvent {
	private final String webHost;
	private final String apiHost;
	private final String chatHost;
	private final String mucHost;

	public HostsDeterminedEvent(final String webHost,
			final String apiHost,
			final String chatHost,
			final String mucHost) {
		this.webHost = webHost;
		this.apiHost = apiHost;
		this.chatHost = chatHost;
		this.mucHost = mucHost;
	}

	public String getWebHost() {
		return webHost;
	}

	public String getApiHost() {
		return apiHost;
	}

	public String getChatHost() {
		return chatHost;
	}

	public String getMucHost() {
		return mucHost;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("HostsDeterminedEvent{");
		sb.append("webHost='").append(webHost).append('\'');
		sb.append(", apiHost='").append(apiHost).append('\'');
		sb.append(", chatHost='").append(chatHost).append('\'');
		sb.append(", mucHost='").append(mucHost).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object o) {
		// result starts true and is only cleared by a mismatch. Fields are compared in the order
		// api, chat, muc, web, and the first difference ends the checks; null against non-null
		// counts as a difference.
		boolean result = true;
		if (this == o) {
			result = true;
		} else if ((o == null) || (getClass() != o.getClass())) {
			result = false;
		} else {
			final HostsDeterminedEvent that = (HostsDeterminedEvent) o;

			if (apiHost != null ? !apiHost.equals(that.apiHost)
					: that.apiHost != null) {
				result = false;
			} else if (chatHost != null ? !chatHost.equals(that.chatHost)
					: that.chatHost != null) {
				result = false;
			} else if (mucHost != null ? !mucHost.equals(that.mucHost)
					: that.mucHost != null) {
				result = false;
			} else if (webHost != null ? !webHost.equals(that.webHost)
					: that.webHost != null) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// This is the usual 31-multiplier combination, starting from webHost, with a null field
		// adding 0; for example, all four hosts null gives 0.
		int result = webHost != null ? webHost.hashCode() : 0;
		result = 31 * result + (apiHost != null ? apiHost.hashCode() : 0);
		result = 31 * result + (chatHost != null ? chatHost.hashCode() : 0);
		result = 31 * result + (mucHost != null ? mucHost.hashCode() : 0);
		return result;
	}
}
