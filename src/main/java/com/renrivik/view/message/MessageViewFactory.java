/*
 * Contract that maps a message to an integer view type and builds a view for that type.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;

import com.renrivik.model.RenriVikMessage;

public interface MessageViewFactory {

    public int getMessageViewType(RenriVikMessage message);

    public View createViewForType(Context context, int type);
}
