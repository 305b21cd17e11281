/*
 * Returns a new FeatureManager_ on each call; init_ has nothing to inject, so rebind only replaces
 * the stored context_.
 */
package com.renrivik;

import android.content.Context;

public final class FeatureManager_
    extends FeatureManager
{

    private Context context_;

    private FeatureManager_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static FeatureManager_ getInstance_(Context context) {
        return new FeatureManager_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
