package com.renrivik.view.message;

import com.renrivik.model.RenriVikMessage;

/**
 * Interface for defining common methods for MessageViewList items
 */
public interface MessageView {
    /**
     * Binds a message to this row view.
     */
    void setMessage(RenriVikMessage message);

    /**
     * Sets the message shown before this one.
     *
     * @param message the preceding message
     */
    void setPreviousMessage(RenriVikMessage message);

    /**
     * Returns the message this view shows.
     */
    RenriVikMessage getMessage();
}
