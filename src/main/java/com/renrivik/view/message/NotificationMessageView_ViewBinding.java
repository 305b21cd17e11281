/*
 * Binds the text view of a NotificationMessageView by id and copies its six notification templates
 * from the source view's resources; unbind clears only the view reference.
 */
package com.renrivik.view.message;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class NotificationMessageView_ViewBinding<T extends NotificationMessageView> implements Unbinder {
  protected T target;

  public NotificationMessageView_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a MessageTextView, naming the field in the
    // message.
    target.notificationMessage = Utils.findRequiredViewAsType(source, R.id.notification_message, "field 'notificationMessage'", MessageTextView.class);
    Resources res = source.getResources();
    target.emoteNotification = res.getString(R.string.emote);
    target.topicChangeNotification = res.getString(R.string.topic_change);
    target.topicClearedNotification = res.getString(R.string.topic_cleared);
    target.guestAccessOnNotification = res.getString(R.string.guest_access_on);
    target.guestAccessOffNotification = res.getString(R.string.guest_access_off);
    target.otherNotification = res.getString(R.string.other_notification);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The template string fields stay in place; only the view reference is dropped.
    target.notificationMessage = null;

    this.target = null;
  }
}
