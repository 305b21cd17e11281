/*
 * Common base holder for every message list row type; it adds nothing to RecyclerView.ViewHolder.
 */
package com.renrivik.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MessageListViewHolder extends RecyclerView.ViewHolder {

  public MessageListViewHolder(View itemView) {
    super(itemView);
  }
}
