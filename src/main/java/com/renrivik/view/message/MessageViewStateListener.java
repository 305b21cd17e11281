package com.renrivik.view.message;

/**
 * Receives reveal and hide events from CoreMessageView.
 */
public interface MessageViewStateListener {
    /**
     * Called when a {@link CoreMessageView} reveals its contents.
     *
     * @param view the {@link CoreMessageView} that was revealed
     */
    void onRevealed(CoreMessageView view);

    /**
     * Called when a {@link CoreMessageView} hides its contents.
     *
     * @param view the {@link CoreMessageView} that was hidden
     */
    void onHidden(CoreMessageView view);
}
