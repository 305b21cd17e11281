/*
 * Butter Knife view binding for NavigationDrawerFragment. The constructor looks up seven views in
 * the source view, assigns them to the target's fields, and wires a debounced click on userImage
 * to onAvatarClick. unbind() reverses this once: it nulls the fields, detaches the click listener
 * and drops the target. A second call throws.
 */
package com.renrivik.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class NavigationDrawerFragment_ViewBinding<T extends NavigationDrawerFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the userImage view so that unbind can remove its click listener; it is the only view
   * here that gets a listener.
   */
  private View view2131689748;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source lacks the id or the view has another type, and the
    // quoted text names the field in that error.
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.userEmail, "field 'userEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userImage, "field 'userImage' and method 'onAvatarClick'");
    target.userImage = Utils.castView(view, R.id.userImage, "field 'userImage'", ImageView.class);
    view2131689748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAvatarClick();
      }
    });
    target.userMentionName = Utils.findRequiredViewAsType(source, R.id.userMentionName, "field 'userMentionName'", TextView.class);
    target.containerDrawerImage = Utils.findRequiredViewAsType(source, R.id.containerDrawerImage, "field 'containerDrawerImage'", RelativeLayout.class);
    target.userTitle = Utils.findRequiredViewAsType(source, R.id.userTitle, "field 'userTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.drawerList, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userName = null;
    target.userEmail = null;
    target.userImage = null;
    target.userMentionName = null;
    target.containerDrawerImage = null;
    target.userTitle = null;
    target.recyclerView = null;

    view2131689748.setOnClickListener(null);
    view2131689748 = null;

    this.target = null;
  }
}
