/*
 * Maps each chat message to an integer view type and builds the row view for that type, so a list
 * adapter can call getMessageViewType for each item and then createViewForType for each type it
 * needs. The type codes are plain ints shared by getMessageViewType, createViewForType and
 * getHeaderViewType: 0 regular, 1 twitter, 2 video, 3 attachment preview, 4 notification, 6
 * attachment file, 7 link, 8 code, 9 integration and 10 header. No branch returns 5, and a code
 * with no case falls through to a plain red view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageType;

public class MessageListViewFactoryImpl implements MessageListViewFactory {

    /**
     * Checks run in a fixed order and the first match wins: file data, then the type key of the
     * first metadata map, then code, notification and system message types. For example, a message
     * with file data and no thumbnail whose metadata type is video gets 6, not 2. metadatas must
     * be non-null here because its size is read without a check. A metadata type not listed below
     * falls through to the later checks.
     */
    @Override
    public int getMessageViewType(RenriVikMessage message) {
        if(message.fileData != null && message.fileData.hasThumbnail()) {
            return 3; // attachment preview
        }
        else if(message.fileData != null) {
            return 6; // attachment file
        }
        if(message.metadatas.size()>0 && message.metadatas.get(0) !=null){
            String type = message.metadatas.get(0).get("type");
            if("twitter_user".equals(type))
                return 1; // twitter
            else if("twitter_status".equals(type))
                return 1; // twitter
            else if("link".equals(type))
                return 7; // link preview
            else if("video".equals(type))
                return 2; // video thumbnail
            else if("image".equals(type))
                return 3; // attachment preview
        }
        if (message.isCode()) {
            return 8; // code snippet
        } else if( message.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED ||
                message.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED ||
                message.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE) {
            return  4; // notification
        } else if (message.messageType == RenriVikMessageType.SYSTEM) {
            return 9; // integration
        }
        return 0; // regular
    }

    @Override
    public View createViewForType(Context context, int messageType, RetryMessageListener retryMessageListener,
                                  CodeSnippetMessageView.CodeSnippetClickListener listener) {
        View createdView;

        // Each case must stay in step with the codes returned by getMessageViewType and
        // getHeaderViewType, or the row gets the wrong view.
        switch (messageType) {
            case 0:
                createdView = new RegularMessageView(context);
                break;
            case 1:
                createdView = new TwitterMessageView(context);
                break;
            case 2:
                createdView = new MessageVideoView (context);
                break;
            case 6:
                createdView = new MessageAttachmentView(context);
                break;
            case 4:
                createdView = new NotificationMessageView(context);
                break;
            case 3:
                createdView = new MessageAttachmentPreview(context);
                break;
            case 7:
                createdView = new LinkMessageView(context);
                break;
            case 8:
                // Only the code snippet view receives the snippet click listener; every other type
                // ignores it.
                createdView = new CodeSnippetMessageView(context);
                ((CodeSnippetMessageView) createdView).setCodeSnippetClickListener(listener);
                break;
            case 10:
                createdView = new MessageListHeaderView(context);
                break;
            case 9:
                createdView = new IntegrationMessageView(context);
                break;
            default:
                // Fallback for codes with no case: an opaque red (ARGB) plain view that is never
                // bound to a message.
                createdView = new View(context);
                createdView.setBackgroundColor(0xffff0000);
        }
        // The retry listener is attached to any view that implements RetryableMessageView, such as
        // RegularMessageView, whatever its type code.
        if (createdView instanceof RetryableMessageView) {
            ((RetryableMessageView) createdView).setRetryMessageListener(retryMessageListener);
        }
        return createdView;
    }

    @Override
    public int getHeaderViewType() {
        return 10;
    }

}
