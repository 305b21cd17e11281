package com.renrivik.events;

import com.renrivik.model.ChatHost;

/**
 * This event is fired by either the chat js or roster js to tell the UI
 * the web page has finished initializing, and the HtmlViewController is ready to
 * have RenderConfig objects injected into it.
 */
public class HtmlReadyEvent extends Event {

    private ChatHost chatHost;

    public HtmlReadyEvent(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    public ChatHost getChatHost() {
        return chatHost;
    }

    /**
     * Unlike most events here, chatHost can change after construction, and receivers delivered
     * later see the replaced host.
     */
    public void setChatHost(ChatHost chatHost) {
        this.chatHost = chatHost;
    }

    @Override
    public String toString() {
        return "HtmlReadyEvent{" +
                "chatHost=" + chatHost +
                '}';
    }
}
