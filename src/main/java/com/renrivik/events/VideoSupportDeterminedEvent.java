/*
 * Sticky event holding a DeviceSupportLevel set once in the constructor; toString prints that
 * level inside the class name.
 */
package com.renrivik.events;

import com.addlive.platform.DeviceSupportLevel;

public class VideoSupportDeterminedEvent extends StickyEvent {
	private final DeviceSupportLevel supportLevel;

	public VideoSupportDeterminedEvent(final DeviceSupportLevel supportLevel) {
		this.supportLevel = supportLevel;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("VideoSupportDeterminedEvent{");
		sb.append("supportLevel=").append(supportLevel);
		sb.append('}');
		return sb.toString();
	}
}
