/*
 * Connects UserInfoView's view fields to the child views of an inflated layout and later releases
 * them. The constructor looks up eight views by id in the source view and assigns them to the
 * target; Butterknife fails if any id is missing or has the wrong type. unbind clears the same
 * eight fields. The calls must come in order: construct once, then unbind once, because a second
 * unbind finds target null and throws.
 */
package com.renrivik.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.message.MessageTextView;

public class UserInfoView_ViewBinding<T extends UserInfoView> implements Unbinder {
  /**
   * Held until unbind and null afterwards; the null is how a repeated unbind is detected.
   */
  protected T target;

  public UserInfoView_ViewBinding(T target, View source) {
    this.target = target;

    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.photoImageView, "field 'photoImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", MessageTextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextView.class);
    target.availabilityTextView = Utils.findRequiredViewAsType(source, R.id.availabilityTextView, "field 'availabilityTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.mentionText = Utils.findRequiredViewAsType(source, R.id.mentionText, "field 'mentionText'", TextView.class);
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.userNameText, "field 'userNameText'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoImageView = null;
    target.titleTextView = null;
    target.emailTextView = null;
    target.availabilityTextView = null;
    target.timeTextView = null;
    target.mentionText = null;
    target.userNameText = null;
    target.titleLayout = null;

    this.target = null;
  }
}
