/*
 * Empty marker event that carries no data, so only its type matters to subscribers.
 */
package com.renrivik.events;

public class HistorySearchClosedEvent {
}
