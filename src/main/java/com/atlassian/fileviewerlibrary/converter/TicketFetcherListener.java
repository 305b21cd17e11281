/*
 * Receives the issued ticket URI, or null when fetching failed.
 */
package com.atlassian.fileviewerlibrary.converter;

public interface TicketFetcherListener {
    void onCompletion(String ticketUri);
}
