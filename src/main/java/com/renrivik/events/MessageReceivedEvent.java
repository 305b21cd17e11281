/*
 * Empty marker event that carries no data; only its type matters.
 */
package com.renrivik.events;

public class MessageReceivedEvent {

}
