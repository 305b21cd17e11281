/*
 * Plain, non-sticky event carrying the RenriVikMessage to cancel, stored as passed and returned by
 * getMessage.
 */
package com.renrivik.events;

import com.renrivik.model.RenriVikMessage;

public class MessageCancelRequestedEvent extends Event {

	private final RenriVikMessage message;

	public RenriVikMessage getMessage() {
		return message;
	}

	public MessageCancelRequestedEvent(final RenriVikMessage msg) {
		this.message = msg;
	}
}
