package com.renrivik.events;

/**
 * This event is sent if a user initiates a reconnect.
 */
public class ImmediateReconnectRequestedEvent extends Event {
}
