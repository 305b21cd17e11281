/*
 * Renders one message's body and reflects its send status. setMessage colours and renders the
 * text, records the message and its id, then shows or hides the retry button and dims the text for
 * unsent or failed messages. The retry button opens a dialog whose choices go to a
 * RetryMessageListener, and a matching MessageConfirmedEvent re-runs setMessage with the confirmed
 * copy. For long text, restoreState registers this view with the text view, and the later callback
 * shows or hides the attached ShowMoreLessView, whose state changes animate arrow, text and fade
 * together. The share text is a file URL, optionally with its caption, or the rendered text.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.MessageConfirmedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.renderEngine.ChatLinkMovementMethod;
import com.renrivik.repositories.UserRepository;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * A view showing the body of a message, together with its retry button and edit marker.
 */
public class CoreMessageView extends RelativeLayout implements ExpandingTextView.ExpandingViewListener, RetryableMessageView,
    ShareableMessageView, StatefulMessageView {

  /**
   * Alpha for text of messages not yet confirmed, shared by the FAILED and UNCONFIRMED states.
   */
  private static final float UNCONFIRMED_ALPHA = 0.4f;

  @BindView(R.id.messageTextView) MessageTextView messageTextView;
  @BindView(R.id.fail_button) ImageButton failButton;
  @BindView(R.id.edited) View editIcon;

  @Inject RenriVikPrefs prefs;
  @Inject UserRepository userRepo;
  @Inject FileUrlResolver urlResolver;

  private String messageId;
  private RetryMessageListener retryListener;
  protected RenriVikMessage message;
  /**
   * Optional accessory for expanding long text; set through setAccessoryView and used by
   * restoreState and the long-message callback.
   */
  ShowMoreLessView showMoreLessView;

  public CoreMessageView(Context context) {
    super(context);
    init();
  }

  public CoreMessageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CoreMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Passing null just stores null and registers no listener. Otherwise each state change builds a
   * fresh AnimatorSet that runs the arrow rotation, the text toggle and the fade at the same time.
   */
  public void setAccessoryView(ShowMoreLessView showMoreLessView) {
    this.showMoreLessView = showMoreLessView;
    if (this.showMoreLessView != null) {
      this.showMoreLessView.setOnStateChangedListener(new ShowMoreLessView.OnStateChangedListener() {
        @Override public void onStateChanged(ShowMoreLessView.ViewState state) {
          AnimatorSet animatorSet = new AnimatorSet();
          ArrayList<Animator> animators = new ArrayList<>();
          animators.add(CoreMessageView.this.showMoreLessView.getAnimatorForArrowRotation(state));
          animators.add(messageTextView.getAnimatorForToggle());
          animators.add(CoreMessageView.this.showMoreLessView.getAnimatorForFade(state));
          animatorSet.playTogether(animators);
          animatorSet.start();
        }
      });
    }
  }

  private void init() {
    // Injection runs first and inflation before binding, because ButterKnife can only find the
    // children once base_message_view_children has been added to this view.
    RenriVikApplication.getComponent(getContext()).inject(this);
    View.inflate(getContext(), R.layout.base_message_view_children, this);
    ButterKnife.bind(this, this);
    // Turning off clipping lets children draw beyond this layout's bounds and padding.
    setClipChildren(false);
    setClipToPadding(false);
    setupChildren();
  }

  void setupChildren() {
    // The movement method handles taps on links, while the view itself takes no focus, clicks or
    // long clicks.
    messageTextView.setMovementMethod(ChatLinkMovementMethod.getInstance());
    messageTextView.setFocusable(false);
    messageTextView.setClickable(false);
    messageTextView.setLongClickable(false);
  }

  public void setMessage(RenriVikMessage message) {
    // Reset to visible first; setMessageTextView hides it again when there is nothing to render.
    messageTextView.setVisibility(VISIBLE);
    if (message.isEmote()) {
      messageTextView.setTextColor(getResources().getColor(R.color.light_gray_text));
    } else {
      messageTextView.setTextColor(getResources().getColor(R.color.message_text_color));
    }
    setMessageTextView(message);

    this.message = message;
    setMessageId(message.messageId);

    // CONFIRMED shows full-opacity text and no retry button; FAILED shows the retry button and
    // dims the text to 0.4; UNCONFIRMED dims the text without a retry button. Any other status
    // throws, so a new status must be handled here.
    switch (message.status) {
      case CONFIRMED:
        hideRetry();
        messageTextView.setAlpha(1f);
        break;
      case FAILED:
        showRetry();
        messageTextView.setAlpha(UNCONFIRMED_ALPHA);
        break;
      case UNCONFIRMED:
        hideRetry();
        messageTextView.setAlpha(UNCONFIRMED_ALPHA);
        break;
      default:
        throw new RuntimeException("Unrecognized message status type!");
    }
  }

  private void setMessageTextView(RenriVikMessage message) {
    // Renders when the body is non-null and either has text or the message is a tombstone. A null
    // body, or an empty body on a non-tombstone, hides the view. For example, an empty body on a
    // tombstone is still rendered.
    if (message.messageBody != null && (!message.messageBody.isEmpty() || message.isTombstone())) {
      messageTextView.setVisibility(VISIBLE);
      messageTextView.render(message);
    } else {
      messageTextView.setVisibility(GONE);
    }
  }

  public RenriVikMessage getMessage() {
    return getMessageInView();
  }

  public RenriVikMessage getMessageInView() {
    return message;
  }

  public void showRetry() {
    failButton.setVisibility(View.VISIBLE);
  }

  public void hideRetry() {
    failButton.setVisibility(View.GONE);
  }

  @OnClick(R.id.fail_button)
  void onRetryClick() {
    // Retry calls the listener, if any, and then always hides the retry button; Delete only calls
    // the listener and leaves the button as it is.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
    alertBuilder.setMessage(R.string.failed_to_send_message);
    alertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (retryListener != null) {
          retryListener.onRetryMessage(message);
        }
        hideRetry();
      }
    });
    alertBuilder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (retryListener != null) {
          retryListener.onDeleteMessage(message);
        }
      }
    });
    AlertDialog alert = alertBuilder.create();
    alert.show();
  }

  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public void onEventMainThread(MessageConfirmedEvent event) {
    // Only the message with the same cacheId is replaced, and setMessage then updates the alpha
    // and retry state from the confirmed copy's status.
    if (event.getMessage().cacheId.equals(message.cacheId)) {
      setMessage(event.getMessage());
    }
  }

  @Override
  public String getShareableMessage() {
    // File messages share a URL, with the caption appended when the body is non-empty: URL U and
    // body hi give "U - hi". Other messages share the text as currently shown.
    if (message.fileData != null) {
      String url = determineFileShareURL(message);
      if (message.messageBody != null && StringUtils.isNotEmpty(message.messageBody)) {
        // message caption
        return url + " - " + message.messageBody;
      }
      return url;
    }
    return messageTextView.getText().toString();
  }

  private String determineFileShareURL(RenriVikMessage message) {
    final String url;
    // A stored URL wins; without one, the resolver builds an external URL from the file id.
    if (message.fileData.url == null) {
      url = urlResolver.getExternalFileUrl(message.fileData.getId());
    } else {
      url = message.fileData.url;
    }
    return url;
  }

  @Override
  public void restoreState(StatefulMessageView.ViewState viewState) {
    // A text view that is not a show-more message hides the accessory before the state is applied.
    if (messageTextView != null) {
      if (!messageTextView.isShowMoreMessage()) {
        showMoreLessView.hide();
      }
    }
    // The saved flag maps to EXPANDED when true and NORMAL otherwise.
    showMoreLessView.viewState = viewState.isShowMore() ? ShowMoreLessView.ViewState.EXPANDED : ShowMoreLessView.ViewState.NORMAL;
    messageTextView.resetInternalState();
    messageTextView.restoreState(viewState);
    // Registering here makes the text view call viewIsALongMessageView, which unregisters again,
    // so the check runs once per restoreState.
    messageTextView.registerListener(this);
    messageTextView.requestLayout();
    showMoreLessView.requestLayout();
  }

  @Override
  public void setOnViewStateChangedListener(StatefulMessageView.OnViewStateChangedListener onViewStateChangedListener) {
    messageTextView.setOnViewStateChangedListener(onViewStateChangedListener);
  }

  @Override
  public void viewIsALongMessageView(boolean isLongMessage) {
    // The argument is ignored. After a 100 ms delay on the calling thread's looper, isLongMessage
    // is asked again to decide whether the accessory shows.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        initShowMoreLessView();
        messageTextView.unregisterListener(CoreMessageView.this);
      }
    }, 100);
  }

  private void initShowMoreLessView() {
    if (messageTextView.isLongMessage()) {
      showMoreLessView.show();
    } else {
      showMoreLessView.hide();
    }
  }

  public void setLinkTextColor(int colorResource) {
    messageTextView.setLinkTextColor(colorResource);
  }

  public TextView getMessageTextView() {
    return messageTextView;
  }

  @Override
  public void setRetryMessageListener(RetryMessageListener listener) {
    retryListener = listener;
  }
}
