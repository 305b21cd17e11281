/*
 * Binds the sign-in layout and its status TextView from the source view into a SigningInActivity.
 * unbind nulls both fields and can run only once.
 */
package com.renrivik.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class SigningInActivity_ViewBinding<T extends SigningInActivity> implements Unbinder {
  protected T target;

  public SigningInActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.signedOutSigningInLayout = Utils.findRequiredViewAsType(source, R.id.signed_out_signing_in_layout, "field 'signedOutSigningInLayout'", LinearLayout.class);
    target.signingInText = Utils.findRequiredViewAsType(source, R.id.signed_out_signing_in_text, "field 'signingInText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.signedOutSigningInLayout = null;
    target.signingInText = null;

    this.target = null;
  }
}
