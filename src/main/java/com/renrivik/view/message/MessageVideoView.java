/*
 * Renders a message whose first metadata entry describes a video. The shared
 * ComboAvatarViewCoordinator arranges the header, avatar and date divider, the core message view
 * shows the body, and the metadata supplies a thumbnail, caption text and target url. setMessage
 * drives everything: it stores url, which the thumbnail click handler reads later to report the
 * tap to the media listener. Sharing and view state go to the core message view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageMetadataFactory;
import com.renrivik.view.ComboAvatarViewCoordinator;

import java.util.Map;

import javax.inject.Inject;

/**
 * Display a video thumbnail from specially formatted meta data in a RenriVikMessage
 */
public class MessageVideoView extends AbstractMessageRelativeLayout implements MediaPreview , ShareableMessageView, StatefulMessageView {

    @Inject ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    @BindView(R.id.icon) ImageView avatar;
    @BindView(R.id.headerView) HeaderMessageView headerView;
    @BindView(R.id.message) CoreMessageView messageView;
    @BindView(R.id.dateDivider) DateHeaderView dateDivider;

    @BindView(R.id.content) TextView content;
    @BindView(R.id.thumbnail) ImageView thumbnailImage;
    @BindView(R.id.showMoreLessView) ShowMoreLessView showMoreLessView;

    private MediaPreview.MediaClickListener mediaClickListener;
    private String url;

    public MessageVideoView(Context context) {
        super(context);
        init();
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public MessageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        RenriVikApplication.getComponent(getContext()).inject(this);
        // The layout must be inflated into this view before binding, because ButterKnife finds the
        // annotated children in it. The click handler is attached after binding so that
        // thumbnailImage is non-null.
        inflate(getContext(), R.layout.message_video_children, this);
        ButterKnife.bind(this);
        // Reads url at click time, so a tap reports the url from the latest setMessage. If no
        // listener is set, the tap does nothing.
        thumbnailImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mediaClickListener!= null) {
                    mediaClickListener.onMediaClick(v, url, null);
                }
            }
        });

        // Lets the core message view drive the show more / less control for long text.
        messageView.setAccessoryView(showMoreLessView);
    }

    // ----------------------------------------------
    // MessageView
    // ----------------------------------------------
    @Override
    public void setMessage(RenriVikMessage message) {
        // The base class gets the message first. The coordinator then sets up the header, avatar
        // and divider, using the message given earlier to setPreviousMessage, before the child
        // views are filled.
        super.setMessage(message);

        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());

        headerView.setMessage(message);
        messageView.setMessage(message);
        // Only the first metadata map is read. A null list skips this step, but a non-null empty
        // list would throw on get(0). The factory assigns type 2 only when the first entry is a
        // non-null video map.
        processMetadata(message.metadatas == null? null: message.metadatas.get(0));
    }

    @Override
    public void setPreviousMessage(RenriVikMessage message) {
        comboAvatarViewCoordinator.setPreviousMessage(message);
    }

    private void processMetadata(Map<String, String> metas){
        // Null metadata returns early, leaving url, thumbnail and caption unchanged.
        if(metas == null)
            return;
        // The factory turns the raw string map into a typed MessageMetaData that supplies url,
        // thumbnail and content.
        MessageMetaData _data = MessageMetadataFactory.create(metas);
        url = _data.getUrl();
        setImage(_data.getThumbnail());
        setText(_data.getContent());
    }

    private void setText(CharSequence txt) {
        content.setText(txt);
    }

    private void setImage(String imgUrl) {
        // Glide loads the thumbnail asynchronously, center-cropped to fill the image view, and
        // ties the load to this view's context.
        Glide.with(getContext())
            .load(imgUrl)
            .centerCrop()
            .into(thumbnailImage);
    }

    // ----------------------------------------------
    // MediaPreview
    // ----------------------------------------------
    @Override
    public void setMediaClickListener(MediaClickListener listener) {
        // There is a single listener: a later call replaces it, and null turns thumbnail clicks
        // into no-ops.
        this.mediaClickListener = listener;
    }

    // ----------------------------------------------
    // ShareableMessageView
    // ----------------------------------------------
    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    // ----------------------------------------------
    // StatefulMessageView
    // ----------------------------------------------
    @Override
    public void restoreState(ViewState viewState) {
        messageView.restoreState(viewState);
    }

    @Override
    public void setOnViewStateChangedListener(OnViewStateChangedListener onViewStateChangedListener) {
        messageView.setOnViewStateChangedListener(onViewStateChangedListener);
    }
}
