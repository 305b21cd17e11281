/*
 * Sets _c2dmManager to the shared C2DMManager_ on every broadcast, before the intent reaches the
 * superclass's onReceive.
 */
package com.renrivik;

import android.content.Context;
import android.content.Intent;

public final class C2DMReceiver_
    extends C2DMReceiver
{

    private void init_(Context context) {
        _c2dmManager = C2DMManager_.getInstance_(context);
    }

    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

}
