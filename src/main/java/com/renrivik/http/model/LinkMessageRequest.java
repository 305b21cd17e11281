/*
 * Message request that adds a link string to the message text held by MessageRequest.
 */
package com.renrivik.http.model;

public class LinkMessageRequest extends MessageRequest {

    private final String link;

    public LinkMessageRequest(String message, String link) {
        super(message);
        this.link = link;
    }

    /**
     * Prints only the link field, not the inherited message.
     */
    @Override
    public String toString() {
        return "LinkMessageRequest{" +
                "link='" + link + '\'' +
                '}';
    }
}
