/*
 * Subclass of C2DMService whose only addition is an intent builder; intent(context) returns an
 * IntentBuilder_ that targets C2DMService_, so this subclass is the one started.
 */
package com.renrivik.services.android;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class C2DMService_
    extends C2DMService
{


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, C2DMService_.class);
        }

    }

}
