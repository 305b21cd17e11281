/*
 * A message row that shows a header, the message body, an expandable show-more control and a
 * preview card built from the message's first metadata map: an image loaded with Glide, text with
 * clickable links, and a stored url. init injects dependencies, then inflates and binds the
 * children. setMessage then feeds the coordinator, header and body before it parses the metadata.
 * Sharing, state restore and state listening are all handed to the CoreMessageView.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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
import com.renrivik.renderEngine.util.RegexPatterns;
import com.renrivik.view.ComboAvatarViewCoordinator;

import java.util.Map;

public class TwitterMessageView extends AbstractMessageRelativeLayout
        implements MediaPreview, MessageView, ShareableMessageView, StatefulMessageView {

    @BindView(R.id.headerView) HeaderMessageView headerView;
    @BindView(R.id.message) CoreMessageView messageView;
    @BindView(R.id.showMoreLessView) ShowMoreLessView showMoreLessView;
    @BindView(R.id.profileImage) ImageView profileImage;
    @BindView(R.id.tweet) TextView content;
    @BindView(R.id.icon) ImageView avatar;
    @BindView(R.id.dateDivider) DateHeaderView dateDivider;


    /**
     * Read only inside the image's click handler, which skips it when null.
     */
    private MediaPreview.MediaClickListener mediaClickListener;

    /**
     * Set only by processMetadata, so it keeps its previous value when a message has no metadata.
     */
    private String url;

    ComboAvatarViewCoordinator comboAvatarViewCoordinator;



    public TwitterMessageView(final Context context) {
        super(context);
        init();
    }

    public TwitterMessageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterMessageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TwitterMessageView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    void init() {
        // Injection comes first so comboAvatarViewCoordinator is set before any setMessage;
        // ButterKnife.bind must follow inflate so the ids exist.
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), R.layout.message_twitter_children, this);
        ButterKnife.bind(this);
        if (profileImage != null) {
            profileImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaClickListener != null) {
                        mediaClickListener.onMediaClick(v, url, null);
                    }
                }
            });
            profileImage.setFocusable(false);
            profileImage.setClickable( false );
            profileImage.setLongClickable( false );

        }
        if (content != null) {
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        messageView.setAccessoryView(showMoreLessView);

    }

    @Override
    public void setMessage(final RenriVikMessage message) {
        super.setMessage(message);

        // The coordinator is given the header, avatar and date divider along with the message; the
        // previous message it uses arrives separately through setPreviousMessage.
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());

        headerView.setMessage(message);
        messageView.setMessage(message);
        // Only the first metadata map is used; a null list skips the preview, but an empty
        // non-null list makes get(0) throw.
        processMetadata(message.metadatas == null ? null : message.metadatas.get(0));
    }

    @Override
    public void setPreviousMessage(final RenriVikMessage message) {
        comboAvatarViewCoordinator.setPreviousMessage(message);
    }

    private void processMetadata(Map<String,String> metaDataMap){
        if ( metaDataMap == null ) return;

        // The factory turns the raw map into a MessageMetaData that supplies the url, thumbnail
        // and content.
        MessageMetaData metaData = MessageMetadataFactory.create(metaDataMap);

        url = metaData.getUrl();
        setImage(metaData.getThumbnail());
        CharSequence contentText = metaData.getContent();

        // The content is copied into a SpannableStringBuilder so Linkify can add URL spans for
        // matches of RegexPatterns.WEB_URL, with no scheme prefix; the LinkMovementMethod set in
        // init makes those spans clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
        Linkify.addLinks(builder, RegexPatterns.WEB_URL, null);

        setText(builder);
    }

    private void setText(CharSequence text) {
        content.setText(text);
    }

    /**
     * Glide loads asynchronously into profileImage and center-crops the image to its bounds.
     */
    private void setImage(String imageUrl){
        Glide.with(getContext())
             .load(imageUrl)
             .centerCrop()
             .into(profileImage);
    }

    @Override
    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    /**
     * The given ViewState is handed over unchanged; this view keeps no reveal or show-more flags
     * of its own.
     */
    @Override
    public void restoreState(ViewState viewState) {
        messageView.restoreState(viewState);
    }

    @Override
    public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
    }
}
