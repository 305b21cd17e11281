package com.renrivik.events;

/**
 * Declares no fields, constructors or overrides beyond StickyEvent.
 */
public class VideoFeatureSetEvent extends StickyEvent {

	/**
	 * Sticky marker event that holds no data of its own.
	 */
	
}
