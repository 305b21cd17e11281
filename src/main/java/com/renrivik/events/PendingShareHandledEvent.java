package com.renrivik.events;

/**
 * Event that should be posted when we actually handle the share
 */

public class PendingShareHandledEvent extends Event {

}
