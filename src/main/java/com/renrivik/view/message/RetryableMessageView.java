/*
 * Lets a message view take a RetryMessageListener for its callbacks.
 */
package com.renrivik.view.message;

public interface RetryableMessageView {
    void setRetryMessageListener(RetryMessageListener listener);
}
