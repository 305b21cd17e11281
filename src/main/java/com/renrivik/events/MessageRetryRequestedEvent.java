/*
 * Plain, non-sticky event carrying the RenriVikMessage to retry, stored as passed and returned by
 * getMessage.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageRetryRequestedEvent extends Event {
	private final RenriVikMessage message;

	public RenriVikMessage getMessage() {
		return message;
	}

	public MessageRetryRequestedEvent(final RenriVikMessage msg) {
		this.message = msg;
	}
}
