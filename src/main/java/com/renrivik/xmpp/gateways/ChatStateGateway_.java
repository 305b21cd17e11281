/*
 * Each getInstance_ call builds a new ChatStateGateway and sets its app field to the application
 * instance. rebind swaps the stored context and sets app again.
 */
package com.renrivik.xmpp.gateways;

import android.content.Context;

import com.renrivik.RenriVikApplication_;

public final class ChatStateGateway_
    extends ChatStateGateway
{

    private Context context_;

    private ChatStateGateway_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatStateGateway_ getInstance_(Context context) {
        return new ChatStateGateway_(context);
    }

    private void init_() {
        app = RenriVikApplication_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
