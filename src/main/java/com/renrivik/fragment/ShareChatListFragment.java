/*
 * Overrides ChatListFragment's flag methods with fixed values: isDismissible, usesFastScrolling
 * and showUnreadCounts return false, while getShowUsers, getShowRooms and showsActiveChatsOnly
 * return true.
 */
package com.renrivik.fragment;

public class ShareChatListFragment extends ChatListFragment {

  @Override
  public boolean isDismissible() {
    return false;
  }

  @Override
  public boolean getShowUsers() {
    return true;
  }

  @Override
  public boolean getShowRooms() {
    return true;
  }

  @Override
  public boolean usesFastScrolling() {
    return false;
  }

  @Override
  public boolean showUnreadCounts() {
    return false;
  }

  @Override
  public boolean showsActiveChatsOnly() {
    return true;
  }

  public static ShareChatListFragment newInstance() {
    return new ShareChatListFragment();
  }
}
