/*
 * Picks a view type for a message in getMessageViewType and builds the matching view in
 * createViewForType; the two methods are linked only through the VIEW_TYPE constants. File data
 * wins over metadata: a thumbnail URL gives the preview view, and any other file gives the plain
 * attachment view. Otherwise the "type" entry of the first metadata map selects the twitter, link,
 * video or preview view. Without a match, code, notification and text are tried in that order.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.renrivik.model.RenriVikMessage;

import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Fetch the type of view to render for a given message
 */
@EBean
public class MessageViewFactoryImpl implements MessageViewFactory {

    /**
     * The values skip 5. createViewForType turns any value not listed here, 5 included, into a red
     * placeholder view.
     */
    protected static final int VIEW_TYPE_TEXT = 0;
    protected static final int VIEW_TYPE_TWITTER = 1;
    protected static final int VIEW_TYPE_VIDEO = 2;
    protected static final int VIEW_TYPE_ATTACHMENT_PREVIEW = 3;
    protected static final int VIEW_TYPE_NOTIFICATION = 4;
    protected static final int VIEW_TYPE_ATTACHMENT = 6;
    protected static final int VIEW_TYPE_LINK = 7;
    protected static final int VIEW_TYPE_CODE = 8;

    private static final int TEXT_SIZE_LIMIT = 100;

    @Override
    public int getMessageViewType(RenriVikMessage message) {
        int type;
        // File data is checked before metadata, so a message with a file and link metadata still
        // gets an attachment view.
        if (message.getFileData() != null && message.getFileData().thumbUrl != null) {
            //it's an image file
            type = VIEW_TYPE_ATTACHMENT_PREVIEW;
        } else if (message.getFileData() != null) {
            //it's a normal file
            type = VIEW_TYPE_ATTACHMENT;
        } else {
            // Only the first metadata entry is read. A null list, an empty list or a null first
            // entry drops to the plain types; for example, [{type: video}, {type: link}] returns
            // VIEW_TYPE_VIDEO.
            if (message.getMetadatas() != null && !message.getMetadatas().isEmpty()
                    && message.getMetadatas().get(0) != null) {
                Map<String, String> metadata = message.getMetadatas().get(0);
                String metadataType = metadata.get("type");
                // The literal is the receiver of equals, so a map with no "type" key gives null
                // here and falls through instead of throwing.
                if ("twitter_user".equals(metadataType)) {
                    return VIEW_TYPE_TWITTER;
                } else if ("link".equals(metadataType)) {
                    return VIEW_TYPE_LINK;
                } else if ("twitter_status".equals(metadataType)) {
                    return VIEW_TYPE_TWITTER;
                } else if ("video".equals(metadataType)) {
                    return VIEW_TYPE_VIDEO;
                } else if ("image".equals(metadataType)) {
                    return VIEW_TYPE_ATTACHMENT_PREVIEW;
                }
            }
            // unknown or missing metadata falls through to the plain message types
            if (message.isCode()) {
                // Code is tested before notification, so a message that is both code and a topic
                // change gets the code view.
                type = VIEW_TYPE_CODE;
            } else if (message.isGuestAccessNotification() || message.isTopicChange()) {
                type = VIEW_TYPE_NOTIFICATION;
            } else {
                type = VIEW_TYPE_TEXT;
            }
        }
        return type;
    }

    @Override
    public View createViewForType(Context context, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_TEXT:
                view = RegularMessageView_.build(context);
                break;
            case VIEW_TYPE_TWITTER:
                view = TwitterMessageView_.build(context);
                break;
            case VIEW_TYPE_ATTACHMENT_PREVIEW:
                view = MessageAttachmentPreview_.build(context);
                break;
            case VIEW_TYPE_ATTACHMENT:
                view = MessageAttachmentView_.build(context);
                break;
            case VIEW_TYPE_VIDEO:
                view = MessageVideoView_.build(context);
                break;
            case VIEW_TYPE_LINK:
                view = LinkMessageView_.build(context);
                break;
            case VIEW_TYPE_CODE:
                view = CodeSnippetMessageView_.build(context);
                break;
            case VIEW_TYPE_NOTIFICATION:
                view = NotificationMessageView_.build(context);
                break;
            default:
                // An unknown type still returns a usable View, shown with a red background,
                // instead of throwing.
                view = new View(context);
                view.setBackgroundColor(Color.RED);
        }
        return view;
    }
}
