/*
 * Sticky event that carries one AuthToken, set in the constructor and read through getAuthToken;
 * toString embeds the token's own string form.
 */
package com.renrivik.events;

import com.renrivik.model.AuthToken;

public class AuthTokenAcquiredEvent extends StickyEvent {
	private final AuthToken _authToken;
	
	public AuthTokenAcquiredEvent(AuthToken authToken) {
		_authToken = authToken;
	}
	
	public AuthToken getAuthToken() {
		return _authToken;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AuthTokenAcquiredEvent{");
		sb.append("authToken=").append(_authToken);
		sb.append('}');
		return sb.toString();
	}
}
