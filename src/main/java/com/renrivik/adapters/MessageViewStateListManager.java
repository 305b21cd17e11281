package com.renrivik.adapters;

/**
 * Callback for per-row reveal and show-more state changes, keyed by adapter position.
 */
public interface MessageViewStateListManager {
  void onRevealChanged(int position, boolean isRevealed);
  void onShowMoreChanged(int position, boolean isExpanded);
}
