/*
 * Looks up ten children of LoginView's server_login layout, namely three input layouts, three text
 * fields, two checkboxes and two label texts, and stores them in the view's fields; unbind sets
 * them all back to null. LoginView.init relies on every one of these fields being set once binding
 * returns.
 */
package com.renrivik.view;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class LoginView_ViewBinding<T extends LoginView> implements Unbinder {
  protected T target;

  public LoginView_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of the wrong type throws with the quoted
    // field name in the message, and the fields after it stay unset.
    target.usernameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.username_text_input_layout, "field 'usernameTextInputLayout'", TextInputLayout.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    target.serverTextInputLayout = Utils.findRequiredViewAsType(source, R.id.server_text_input_layout, "field 'serverTextInputLayout'", TextInputLayout.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_username_editText, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_password_editText, "field 'passwordEditText'", EditText.class);
    target.serverEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_server_editText, "field 'serverEditText'", EditText.class);
    // The certificate checkbox and its label text are bound separately because LoginView lets a
    // tap on the label toggle the box.
    target.requireCertValidation = Utils.findRequiredViewAsType(source, R.id.requireCertValidation, "field 'requireCertValidation'", CheckBox.class);
    target.savePassword = Utils.findRequiredViewAsType(source, R.id.remember_password, "field 'savePassword'", CheckBox.class);
    target.rememberPasswordText = Utils.findRequiredViewAsType(source, R.id.remember_password_text, "field 'rememberPasswordText'", TextView.class);
    target.certValidationText = Utils.findRequiredViewAsType(source, R.id.require_cert_validation_text, "field 'certValidationText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Each binding can be unbound once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, LoginView's listeners and methods that touch these fields see null, so unbind
    // belongs at the end of the view's life.
    target.usernameTextInputLayout = null;
    target.passwordTextInputLayout = null;
    target.serverTextInputLayout = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.serverEditText = null;
    target.requireCertValidation = null;
    target.savePassword = null;
    target.rememberPasswordText = null;
    target.certValidationText = null;

    this.target = null;
  }
}
