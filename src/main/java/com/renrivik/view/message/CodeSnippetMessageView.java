/*
 * Shows a code-snippet chat message: a header, avatar and date divider around a CoreMessageView
 * whose text view is restyled for code. Construction injects dependencies, inflates and binds the
 * layout, then formats the text view, in that order because formatting reads the bound
 * messageView. setMessage passes the message to the avatar coordinator, the header and the core
 * view. The message, share text and retry listener are all read from or handed to the core view.
 * Taps on the message body or the more view go to an optional CodeSnippetClickListener along with
 * the tapped view's id.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.DrawableUtils;
import com.renrivik.view.ComboAvatarViewCoordinator;

import javax.inject.Inject;

public class CodeSnippetMessageView extends AbstractMessageRelativeLayout implements MessageView, RetryableMessageView, ShareableMessageView {

  @Inject ComboAvatarViewCoordinator comboAvatarViewCoordinator;

  @BindView(R.id.headerView) HeaderMessageView headerView;
  @BindView(R.id.message) CoreMessageView messageView;
  @BindView(R.id.icon) ImageView avatar;
  @BindView(R.id.dateDivider) DateHeaderView dateDivider;
  @BindView(R.id.code_container_more) View moreView;

  private CodeSnippetClickListener codeSnippetClickListener;

  public CodeSnippetMessageView(Context context) {
    super(context);
    initialize();
  }

  public void setCodeSnippetClickListener(CodeSnippetClickListener codeSnippetClickListener) {
    this.codeSnippetClickListener = codeSnippetClickListener;
  }

  public void initialize() {
    RenriVikApplication.getComponent(getContext()).inject(this);
    // Inflating with this as root attaches the layout's children to this view before ButterKnife
    // looks them up.
    ButterKnife.bind(this, inflate(getContext(), R.layout.message_code_view, this));
    formatMessageTextView();
  }

  private void formatMessageTextView() {
    TextView messageTextView = messageView.getMessageTextView();
    // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
    // scaling it a second time.
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.message_code_textSize));
    messageTextView.setMaxLines(getContext().getResources().getInteger(R.integer.max_code_snippet_lines));
    // Lines are not wrapped, so code keeps its own line breaks and long lines run past the edge
    // instead.
    messageTextView.setHorizontallyScrolling(true);
    DrawableUtils.addRippleToViewWithDrawableBackground(getContext(), messageTextView.getBackground(), false, messageTextView);
  }

  @Override public void setPreviousMessage(RenriVikMessage previousMessage) {
    comboAvatarViewCoordinator.setPreviousMessage(previousMessage);
  }

  @Override public void setMessage(RenriVikMessage message) {
    super.setMessage(message);

    comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());

    headerView.setMessage(message);
    messageView.setMessage(message);
  }

  /**
   * Read from the core view, which keeps the message passed to its setMessage.
   */
  @Override public RenriVikMessage getMessage() {
    return messageView.getMessage();
  }

  @Override public String getShareableMessage() {
    return messageView.getShareableMessage();
  }

  @Override public void setRetryMessageListener(RetryMessageListener retryMessageListener) {
    messageView.setRetryMessageListener(retryMessageListener);
  }

  @OnClick({ R.id.message, R.id.code_container_more })
  public void onMoreClick(View view) {
    // Both the message body and the more view land here; with no listener set, taps do nothing.
    if (codeSnippetClickListener != null) {
      codeSnippetClickListener.onClickMore(getMessage(), view.getId());
    }
  }

  public interface CodeSnippetClickListener {
    public void onClickMore(RenriVikMessage message, int whichView);
  }
}
