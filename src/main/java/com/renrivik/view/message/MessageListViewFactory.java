/*
 * Declares the integer view types for a message list, along with the factory calls that map a
 * message to a type and build the matching view. Message types and the header type share one
 * number space, so every value must stay distinct.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;

import com.renrivik.model.RenriVikMessage;

public interface MessageListViewFactory {

    int VIEW_TYPE_TEXT = 0;
    int VIEW_TYPE_TWITTER = 1;
    int VIEW_TYPE_VIDEO = 2;
    int VIEW_TYPE_ATTACHMENT_PREVIEW = 3;
    int VIEW_TYPE_NOTIFICATION = 4;
    int VIEW_TYPE_ATTACHMENT = 6;
    int VIEW_TYPE_LINK = 7;
    int VIEW_TYPE_CODE = 8;
    int VIEW_TYPE_SYSTEM = 9;

    /**
     * Kept separate from the message types so a header row never shares a type with a message row.
     */
    int VIEW_TYPE_HEADER = 10;

    int getMessageViewType(RenriVikMessage message);

    int getHeaderViewType();

    View createViewForType(Context context, int viewType, RetryMessageListener retryListener, CodeSnippetMessageView.CodeSnippetClickListener snippetClickListener);
}
