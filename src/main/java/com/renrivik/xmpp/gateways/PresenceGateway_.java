/*
 * Each getInstance_ call builds a new PresenceGateway, sets prefs and two repositories from the
 * given context, and then calls afterInject. rebind replaces the context and repeats all of these
 * steps, so afterInject runs again on every rebind.
 */
package com.renrivik.xmpp.gateways;

import android.content.Context;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.repositories.RoomRegistry_;
import com.renrivik.repositories.UserRepository_;

public final class PresenceGateway_
    extends PresenceGateway
{

    private Context context_;

    private PresenceGateway_(Context context) {
        context_ = context;
        init_();
    }

    public static PresenceGateway_ getInstance_(Context context) {
        return new PresenceGateway_(context);
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        userRepository = UserRepository_.getInstance_(context_);
        roomRegistry = RoomRegistry_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
