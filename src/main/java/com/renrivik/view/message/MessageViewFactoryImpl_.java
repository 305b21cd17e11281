/*
 * Keeps the context passed to getInstance_ or rebind. Each getInstance_ call builds a new
 * instance, and init_ is empty because the parent declares nothing to inject.
 */
package com.renrivik.view.message;

import android.content.Context;

public final class MessageViewFactoryImpl_
    extends MessageViewFactoryImpl
{

    private Context context_;

    private MessageViewFactoryImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageViewFactoryImpl_ getInstance_(Context context) {
        return new MessageViewFactoryImpl_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
