/*
 * Displays a message whose metadata describes a link: the usual header, avatar, date divider and
 * message body, plus a thumbnail and a text block for the link. Each constructor injects
 * dependencies, inflates the child layout and binds the views, so every field is ready before
 * setMessage is called. setMessage hands the message to the avatar coordinator and the child
 * views, then reads the first metadata map for the link url, thumbnail and text. Tapping the
 * thumbnail reports the stored url to the media click listener. Sharing and view state are
 * delegated to the core message view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.text.method.LinkMovementMethod;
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

public class LinkMessageView extends AbstractMessageRelativeLayout implements MediaPreview, MessageView, ShareableMessageView, StatefulMessageView {
  @BindView(R.id.headerView)
  HeaderMessageView headerView;

  @BindView(R.id.message)
  CoreMessageView messageView;

  @BindView(R.id.icon)
  ImageView avatar;

  @BindView(R.id.dateDivider)
  DateHeaderView dateDivider;

  @BindView(R.id.linkInfo)
  TextView content;

  @BindView(R.id.linkImage)
  ImageView profileImage;

  @BindView(R.id.showMoreLessView)
  ShowMoreLessView showMoreLessView;

  @Inject ComboAvatarViewCoordinator comboAvatarViewCoordinator;

  private MediaPreview.MediaClickListener mediaClickListener;
  private String url;

  public LinkMessageView(Context context) {
    super(context);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public LinkMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  void init() {
    // Injection runs first so comboAvatarViewCoordinator is set before any message arrives;
    // inflating must precede bind because binding looks the views up among the inflated children.
    RenriVikApplication.getComponent(getContext()).inject(this);
    inflate(getContext(), R.layout.message_link_children, this);

    ButterKnife.bind(this);

    profileImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mediaClickListener != null) {
          // The url is whatever the last processed metadata held, and the attachment name is null
          // because the image is not a local capture.
          mediaClickListener.onMediaClick(v, url, null);
        }
      }
    });

    // LinkMovementMethod makes links inside the link text clickable.
    content.setMovementMethod(LinkMovementMethod.getInstance());

    messageView.setAccessoryView(showMoreLessView);
  }

  @Override
  public void setMessage(final RenriVikMessage message) {
    super.setMessage(message);
    comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
    headerView.setMessage(message);
    messageView.setMessage(message);
    // Only the first metadata map is used; when the list is null nothing is processed, so url,
    // thumbnail and text keep the values from any earlier message bound to this view.
    processMetadata(message.metadatas == null ? null : message.metadatas.get(0));
  }

  @Override
  public void setPreviousMessage(RenriVikMessage messageView) {
    comboAvatarViewCoordinator.setPreviousMessage(messageView);
  }

  private void processMetadata(Map<String, String> metaData) {
    if (metaData == null) {
      return;
    }

    MessageMetaData metaDataContent = MessageMetadataFactory.create(metaData);
    url = metaDataContent.getUrl();
    setImage(metaDataContent.getThumbnail());
    setText(metaDataContent.getContent());
  }

  private void setText(CharSequence text) {
    content.setText(text);
  }

  private void setImage(String url) {
    if (profileImage != null) {
      Glide.with(getContext())
          .load(url)
          .centerCrop()
          .into(profileImage);
    }
  }

  @Override public void setMediaClickListener(MediaClickListener listener) {
    this.mediaClickListener = listener;
  }

  @Override public String getShareableMessage() {
    return messageView.getShareableMessage();
  }

  @Override public void restoreState(ViewState state) {
    messageView.restoreState(state);
  }

  @Override public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
    messageView.setOnViewStateChangedListener(listener);
  }
}
