/*
 * Subclass of WearableHttpUtils that wires its authentication, notification and HTTP collaborators
 * from shared singletons. getInstance_ builds a new object on every call. rebind swaps in another
 * context and runs init_ again, so all three fields are looked up afresh through that context.
 */
package com.renrivik.util;

import android.content.Context;

import com.renrivik.api.HttpApi_;
import com.renrivik.services.AuthenticationManager_;
import com.renrivik.services.RenriVikNotificationManager_;

public final class WearableHttpUtils_
    extends WearableHttpUtils
{

    private Context context_;

    private WearableHttpUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static WearableHttpUtils_ getInstance_(Context context) {
        return new WearableHttpUtils_(context);
    }

    private void init_() {
        authManager = AuthenticationManager_.getInstance_(context_);
        renriVikNotificationManager = RenriVikNotificationManager_.getInstance_(context_);
        httpApi = HttpApi_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
