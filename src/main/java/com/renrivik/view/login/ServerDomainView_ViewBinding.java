/*
 * Connects the three bound fields of ServerDomainView to views found in a source view, and clears
 * them again on unbind. The constructor looks up each view by id and type and fails if one is
 * absent; unbind can run only once.
 */
package com.renrivik.view.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class ServerDomainView_ViewBinding<T extends ServerDomainView> implements Unbinder {
  protected T target;

  public ServerDomainView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field in the message, so a layout that lacks the id or has a different
    // view type fails with that field named.
    target.domainEditText = Utils.findRequiredViewAsType(source, R.id.server_domain, "field 'domainEditText'", EditText.class);
    target.requireCertValidation = Utils.findRequiredViewAsType(source, R.id.requireCertValidation, "field 'requireCertValidation'", CheckBox.class);
    target.certValidationText = Utils.findRequiredViewAsType(source, R.id.require_cert_validation_text, "field 'certValidationText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.domainEditText = null;
    target.requireCertValidation = null;
    target.certValidationText = null;

    this.target = null;
  }
}
