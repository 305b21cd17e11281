/*
 * Builds a new EmoticonUrlResolver on every getInstance_ call, unlike the singleton beans, then
 * gives it fresh preferences and runs afterInject.
 */
package com.renrivik.data;

import android.content.Context;

import com.renrivik.RenriVikPrefs_;

public final class EmoticonUrlResolver_
        extends EmoticonUrlResolver
{

    private Context context_;

    private EmoticonUrlResolver_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static EmoticonUrlResolver_ getInstance_(Context context) {
        return new EmoticonUrlResolver_(context);
    }

    private void init_() {
        prefs = new RenriVikPrefs_(context_);
        afterInject();
    }

    /**
     * Switches the context and runs the setup again, which creates new preferences.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
