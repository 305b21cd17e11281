/*
 * Holds a message list header row and exposes its MessageListHeaderView through a typed field. Any
 * other view type makes the constructor throw a RuntimeException.
 */
package com.renrivik.adapters;

import android.view.View;

import com.renrivik.view.message.MessageListHeaderView;

public class MessageListHeaderViewHolder extends MessageListViewHolder {

  MessageListHeaderView view;

  public MessageListHeaderViewHolder(View itemView) {
    super(itemView);

    if (itemView instanceof MessageListHeaderView) {
      this.view = (MessageListHeaderView)itemView;
    } else {
      throw new RuntimeException("Unexpected view type passed!");
    }
  }
}
