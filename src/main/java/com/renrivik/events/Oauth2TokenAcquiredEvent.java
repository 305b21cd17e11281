/*
 * Plain event carrying one OAuth2 token string. equals and hashCode depend only on that string,
 * with null allowed, so two events holding the same token compare equal and hash alike; toString
 * prints the token in quotes.
 */
package com.renrivik.events;

public class Oauth2TokenAcquiredEvent extends Event{
	private final String token;

	public Oauth2TokenAcquiredEvent(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Oauth2TokenAcquiredEvent{" +
				"token='" + token + '\'' +
				'}';
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Oauth2TokenAcquiredEvent that = (Oauth2TokenAcquiredEvent) o;

		if (token != null ? !token.equals(that.token) : that.token != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return token != null ? token.hashCode() : 0;
	}

}
