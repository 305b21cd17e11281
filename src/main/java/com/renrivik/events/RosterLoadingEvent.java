/*
 * Data-free event marking that roster loading has begun.
 */
package com.renrivik.events;

public class RosterLoadingEvent extends Event {
}
