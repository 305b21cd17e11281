/*
 * Lets a view supply its message as a String for sharing.
 */
package com.renrivik.view.message;

public interface ShareableMessageView {
    String getShareableMessage();
}
