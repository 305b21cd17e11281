/*
 * Assigns the five bound view fields of an EmailSAMLActivity by looking up each id in the source
 * view. The lookup fails if a view is missing or has the wrong type. unbind clears those fields
 * and drops the target.
 */
package com.renrivik.login;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.LoginNavigatorView;

public class EmailSAMLActivity_ViewBinding<T extends EmailSAMLActivity> implements Unbinder {
  protected T target;

  public EmailSAMLActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description, which appears in the failure message when that id is
    // absent or has another type.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.signUpLink = Utils.findRequiredViewAsType(source, R.id.signed_out_sign_up_textview, "field 'signUpLink'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.email_toolbar, "field 'toolbar'", Toolbar.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.username_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEditText = null;
    target.loginNavigatorView = null;
    target.signUpLink = null;
    target.toolbar = null;
    target.emailTextInputLayout = null;

    // Clearing the target is what makes any later unbind fail the check above.
    this.target = null;
  }
}
