/*
 * Binds a message to a list row and relays the row's interactions outward. Each method first
 * checks which view interfaces the row's itemView implements (MessageView, MediaPreview,
 * StatefulMessageView, ShareableMessageView) and acts only on those, so one holder class serves
 * several row kinds. Media taps open a file viewer through the enclosing Activity, and long
 * presses on shareable rows post a MessageSelectedEvent. Reveal and show-more toggles go to the
 * MessageViewStateListManager, keyed by adapter position. Those toggles are reported only once
 * setStateListManager has been called and restoreState has attached this holder as the row's
 * listener.
 */
package com.renrivik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import butterknife.ButterKnife;

import com.renrivik.events.MessageSelectedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.IntentUtils;
import com.renrivik.view.message.MediaPreview;
import com.renrivik.view.message.MessageView;
import com.renrivik.view.message.ShareableMessageView;
import com.renrivik.view.message.StatefulMessageView;

public class MessageViewHolder extends MessageListViewHolder
    implements View.OnLongClickListener, MediaPreview.MediaClickListener,
    StatefulMessageView.OnViewStateChangedListener {

  /**
   * Optional; while it is null, reveal and show-more changes are dropped instead of reported.
   */
  private MessageViewStateListManager stateListManager;

  public MessageViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * Long-click handling is attached only to MessageView rows, and the media listener only to
   * MediaPreview rows; a view implementing both interfaces gets both.
   */
  public void setMessage(RenriVikMessage message) {
    if (itemView instanceof MessageView) {
      ((MessageView)itemView).setMessage(message);
      itemView.setOnLongClickListener(this);
    }
    if (itemView instanceof MediaPreview) {
      ((MediaPreview)itemView).setMediaClickListener(this);
    }
  }

  @Override public void onMediaClick(View view, String imageUrl, String mimeType) {
    IntentUtils.openFileViewer(getActivity(view), imageUrl, mimeType);
  }

  /**
   * Hands the preceding message to the row only when the row is a MessageView; otherwise the call
   * does nothing.
   */
  public void setPreviousImage(RenriVikMessage message) {
    if (itemView instanceof MessageView) {
      ((MessageView)itemView).setPreviousMessage(message);
    }
  }

  public void setStateListManager(MessageViewStateListManager stateListManager) {
    this.stateListManager = stateListManager;
  }

  /**
   * Only stateful rows get their saved state back and get this holder as the listener for later
   * reveal and show-more changes.
   */
  public void restoreState(StatefulMessageView.ViewState viewState) {
    if (itemView instanceof StatefulMessageView) {
      ((StatefulMessageView)itemView).restoreState(viewState);
      ((StatefulMessageView)itemView).setOnViewStateChangedListener(this);
    }
  }

  /**
   * Uses the current adapter position, which RecyclerView reports as NO_POSITION while the row is
   * not bound to a laid-out position.
   */
  @Override public void onRevealChanged(boolean showingTimestamp) {
    if (stateListManager != null) {
      stateListManager.onRevealChanged(getAdapterPosition(), showingTimestamp);
    }
  }

  @Override public void onShowMoreChanged(boolean showingMore) {
    if (stateListManager != null) {
      stateListManager.onShowMoreChanged(getAdapterPosition(), showingMore);
    }
  }

  /**
   * Returning true consumes the long press; rows that are not shareable return false, so default
   * long-press handling continues.
   */
  @Override public boolean onLongClick(View view) {
    if (itemView instanceof ShareableMessageView) {
      new MessageSelectedEvent(((MessageView)itemView).getMessage(),
          ((ShareableMessageView)itemView).getShareableMessage()).post();

      return true;
    }

    return false;
  }

  /**
   * Follows getBaseContext through the ContextWrapper chain until it reaches an Activity. It
   * returns null when the chain ends first, for example when the view was inflated with the
   * application context.
   */
  private Activity getActivity(View view) {
    Context context = view.getContext();
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity)context;
      }
      context = ((ContextWrapper)context).getBaseContext();
    }
    return null;
  }
}
