/*
 * Builds a fresh ChatListener_ on each getInstance_ call, using the given context rather than the
 * application context. init_ fills the inherited fields with the XMPP service, app state, HTTP
 * API, room registry and user repository beans. rebind swaps the stored context and runs init_
 * again, so those beans are looked up afresh.
 */
package com.renrivik;

import android.content.Context;
import android.util.Log;

public final class ChatListener_
    extends ChatListener
{

    private Context context_;

    private ChatListener_(Context context) {
        super(context);
        context_ = context;
        // init_ must run after context_ is set, because every lookup in it reads context_.
        init_();
    }

    public static ChatListener_ getInstance_(Context context) {
        return new ChatListener_(context);
    }

    private void init_() {
        api = com.renrivik.xmpp.RenriVikXmppService_.getInstance_(context_);
        appState = com.renrivik.services.AppStateManager_.getInstance_(context_);
        httpApi = com.renrivik.api.HttpApi_.getInstance_(context_);
        roomRegistry = com.renrivik.repositories.RoomRegistry_.getInstance_(context_);
        userRepository = com.renrivik.repositories.UserRepository_.getInstance_(context_);
        // When rebound to a context that is not RenriVikApplication, app keeps its previous value
        // rather than being cleared.
        if (context_ instanceof RenriVikApplication) {
            app = ((RenriVikApplication) context_);
        } else {
            Log.w("ChatListener_", ((("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext RenriVikApplication won't be populated")));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
