/*
 * Looks up ten children of a LoginChooserView's layout by resource id, stores them in the view's
 * fields, and sets them back to null on unbind. The source view passed to the constructor must
 * contain every listed id. Each binding object can be unbound only once.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class LoginChooserView_ViewBinding<T extends LoginChooserView> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required: a missing id or a view of the wrong type makes the constructor throw
   * with the quoted field name in the message, and the fields after it stay unset.
   */
  public LoginChooserView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerSubtext = Utils.findRequiredViewAsType(source, R.id.header_subtext, "field 'headerSubtext'", TextView.class);
    target.addAccountSubtext = Utils.findRequiredViewAsType(source, R.id.add_account_subtext_textview, "field 'addAccountSubtext'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.cloudSubtext = Utils.findRequiredViewAsType(source, R.id.cloud_subtext, "field 'cloudSubtext'", TextView.class);
    target.serverSubtext = Utils.findRequiredViewAsType(source, R.id.server_subtext, "field 'serverSubtext'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.radioCloud = Utils.findRequiredViewAsType(source, R.id.radio_cloud, "field 'radioCloud'", RadioButton.class);
    target.radioServer = Utils.findRequiredViewAsType(source, R.id.radio_server, "field 'radioServer'", RadioButton.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.blue_header, "field 'header'", RelativeLayout.class);
    target.textLink = Utils.findRequiredViewAsType(source, R.id.cloud_subtext_link, "field 'textLink'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields releases the view's references to its children; any LoginChooserView
    // code that touches them after unbind sees null.
    target.headerSubtext = null;
    target.addAccountSubtext = null;
    target.logo = null;
    target.cloudSubtext = null;
    target.serverSubtext = null;
    target.radioGroup = null;
    target.radioCloud = null;
    target.radioServer = null;
    target.header = null;
    target.textLink = null;

    this.target = null;
  }
}
