/*
 * Scroll view for the sign-in form that takes an email, a password and, outside cloud mode, a
 * server address, all prefilled from stored preferences. init injects dependencies, inflates and
 * binds the layout, restores saved values and wires the listeners; every text change then rechecks
 * whether the attached LoginNavigatorView's right button may be enabled. That button and the
 * keyboard's Done key both land in onClick, which either validates and stores the server hosts
 * before reporting to the AIDLoginViewListener or, in cloud mode, hands the credentials straight
 * over. setCloudMode switches the form's layout and writes the fixed cloud hosts to preferences.
 */
package com.renrivik.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.Constants;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.controls.AIDLoginViewListener;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.SimpleTextWatcher;

public class LoginView extends ScrollView implements View.OnClickListener {
  private static final String TAG = "LoginView";

  @BindView(R.id.username_text_input_layout) TextInputLayout usernameTextInputLayout;
  @BindView(R.id.password_text_input_layout) TextInputLayout passwordTextInputLayout;
  @BindView(R.id.server_text_input_layout) TextInputLayout serverTextInputLayout;
  @BindView(R.id.signed_out_username_editText) EditText usernameEditText;
  @BindView(R.id.signed_out_password_editText) EditText passwordEditText;
  @BindView(R.id.signed_out_server_editText) EditText serverEditText;
  /**
   * Filled by injection before the layout is inflated; holds the stored email, encrypted password,
   * hosts and checkbox states.
   */
  RenriVikPrefs prefs;
  @BindView(R.id.requireCertValidation) CheckBox requireCertValidation;
  @BindView(R.id.remember_password) CheckBox savePassword;
  @BindView(R.id.remember_password_text) TextView rememberPasswordText;
  @BindView(R.id.require_cert_validation_text) TextView certValidationText;
  AuthenticationManager authManager;
  /**
   * Used in init to decrypt the stored password.
   */
  SimpleCrypto crypto;
  /**
   * Optional; while it is null, checkSignInButton has nothing to toggle.
   */
  LoginNavigatorView navigatorView;
  /**
   * Must be set before the user can submit, since onClick calls it without a null check.
   */
  AIDLoginViewListener listener;
  /**
   * Starts false, so the form behaves as server login until setCloudMode(true) is called.
   */
  private boolean cloudMode;

  private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      handleTextChanged(s);
    }
  };

  public LoginView(Context context) {
    super(context);
    init();
  }

  public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public LoginView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(21)
  public LoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  void init() {
    // Injection comes first because the code below reads prefs and crypto right after binding.
    RenriVikApplication.getComponent(getContext()).inject(this);

    inflate(getContext(), R.layout.server_login, this);
    // Binding needs the inflated children, so it has to follow inflate.
    ButterKnife.bind(this);

    passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard submits through onClick, the same path as the sign-in button;
        // listener must be set by then.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onClick(v);
          return true;
        }
        return false;
      }
    });

    // The change listener is attached after this initial setChecked, so restoring the saved state
    // neither writes it back nor deletes the password.
    savePassword.setChecked(prefs.savePassword().get());
    savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.savePassword().set(isChecked);
        if (!isChecked) {
          // Turning the option off removes the stored password at once, not only at the next
          // sign-in.
          prefs.pw().delete();
        }
      }
    });

    String email = prefs.email().get();
    String password = prefs.pw().get();
    String host = prefs.connectHost().get();

    usernameEditText.setText(email);
    // When the stored connect host is the default cloud host, the server field is left empty
    // instead of showing it.
    if (!"chat-main.renrivik.com".equals(host)) {
      serverEditText.setText(host);
    } else {
      serverEditText.setText("");
    }

    // The stored password is encrypted; if decryption throws, the error is logged and the field
    // stays empty rather than failing init.
    if (password.length() > 0) {
      try {
        passwordEditText.setText(crypto.decrypt(password));
      } catch (Exception e) {
        Sawyer.e("ServerLoginView", e, "Failed to decrypt stored PW: ");
      }
    }
    setRequireCertValidationCheckbox(prefs.requireCertValidation().get());

    // Watchers are added after the fields are filled, so prefilling triggers no checks; onResume
    // and setNavigatorView run the check instead.
    usernameEditText.addTextChangedListener(textWatcher);
    passwordEditText.addTextChangedListener(textWatcher);
    serverEditText.addTextChangedListener(textWatcher);
    // Tapping the label flips the checkbox, which in turn runs its change listener and updates the
    // preference.
    rememberPasswordText.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        boolean isChecked = savePassword.isChecked();
        savePassword.setChecked(!isChecked);
      }
    });
    // This checkbox has no change listener; its state reaches prefs only when onClick runs in
    // server mode.
    certValidationText.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        boolean isChecked = requireCertValidation.isChecked();
        requireCertValidation.setChecked(!isChecked);
      }
    });
  }

  public void onResume() {
    // Re-evaluates the button from whatever the fields hold now, since prefilled text never passed
    // through the watcher.
    handleTextChanged(usernameEditText.getText());
    handleTextChanged(passwordEditText.getText());
    handleTextChanged(serverEditText.getText());

    // Set hints
    usernameTextInputLayout.setHint(getResources().getString(R.string.email));
    serverTextInputLayout.setHint(getResources().getString(R.string.signed_out_server_text));
    passwordTextInputLayout.setHint(getResources().getString(R.string.signed_out_password_text));
  }

  public void setAIDLoginViewListener(AIDLoginViewListener listener) {
    this.listener = listener;
  }

  private void setRequireCertValidationCheckbox(boolean requireCertValidation) {
    this.requireCertValidation.setChecked(requireCertValidation);
  }

  public void setNavigatorView(LoginNavigatorView navigatorView) {
    this.navigatorView = navigatorView;
    if (this.navigatorView != null) {
      // The right button submits through this view's onClick.
      this.navigatorView.setRightButtonListener(this);
    }
    // Syncs the button with the current fields at once, for example enabling it when all three
    // were prefilled.
    checkSignInButton();
  }

  @Override public void onClick(View v) {
    String username = usernameEditText.getText().toString();
    String password = passwordEditText.getText().toString();
    String server = serverEditText.getText().toString().trim();
    // The email is saved before any check, so it is kept even when the server is rejected below.
    prefs.email().set(username);

    if (!cloudMode) {
      // The server must be a bare IP address or match DOMAIN_PATTERN; on failure a dialog is shown
      // and no host setting is stored.
      if (!(android.util.Patterns.IP_ADDRESS.matcher(server).matches()) &&
          !Constants.DOMAIN_PATTERN.matcher(server).matches()) {
        new AlertDialog.Builder(this.getContext()).setMessage(R.string.server_validation_error_message)
            .setCancelable(false)
            .setTitle(R.string.server_validation_error_title)
            .setPositiveButton(R.string.ok, null)
            .show();
        return;
      }
      prefs.connectHost().set(server);
      // For the default host the bosh host gets the fixed cloud value; any other server is used as
      // its own bosh host.
      if (authManager.isDefaultConnectHost(server)) {
        prefs.boshHost().set("likeabosh.renrivik.com");
      } else {
        String chatHost = prefs.chatHost().get();
        Sawyer.d(TAG, "Resolved bosh host: %s", server);
        prefs.boshHost().set(server);
        Sawyer.d(TAG, "Resolved chathost: %s", chatHost);
        prefs.chatHost().set(chatHost);
      }

      prefs.requireCertValidation().set(requireCertValidation.isChecked());
      // This is a renrivik cloud address. These users should have used the cloud prompt instead
      if (authManager.isDefaultConnectHost(server)) {
        listener.onCloudAddressForServerLoginError();
      } else {
        // The submit button is turned off while the server sign-in runs; nothing in this class
        // turns it back on.
        navigatorView.setEnabled(false);
        listener.onServerInformationSubmit(username, password);
      }
    } else {
      // Cloud mode skips validation and host writes, since setCloudMode already stored the cloud
      // hosts.
      listener.onCloudInformationSubmit(username, password);
    }
  }

  private boolean isNinjaCluster(String host) {
    return host.endsWith("renrivik.ninja");
  }

  private void handleTextChanged(Editable editable) {
    checkSignInButton();
  }

  /**
   * Remember cloudMode == renrivik.com, if username/password and server text fields have data then
   * enable button.
   */
  private void checkSignInButton() {
    // Login button enabled only if cloud OR server address entered
    if (usernameEditText.getText().length() > 0
        && passwordEditText.getText().length() > 0
        && (cloudMode || serverEditText.getText().length() > 0)) {
      // Example: in cloud mode with email "a", password "b" and an empty server field the button
      // is enabled; the same input in server mode disables it.
      if (navigatorView != null) {
        navigatorView.setEnabled(true);
      }
    } else if (navigatorView != null) {
      navigatorView.setEnabled(false);
    }
  }

  public void setCloudMode(boolean cloudMode) {
    // Neither branch rechecks the button; that happens on the next text change, setNavigatorView
    // or onResume.
    this.cloudMode = cloudMode;

    // Cloud mode hides the server field and the certificate option, locks the email field and
    // moves focus to the password.
    if (cloudMode) {
      serverEditText.setVisibility(View.GONE);
      usernameEditText.setClickable(false);
      usernameEditText.setEnabled(false);
      passwordEditText.setFocusable(true);
      passwordEditText.requestFocus();

      usernameEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.ash_gray));
      requireCertValidation.setVisibility(View.GONE);
      certValidationText.setVisibility(View.GONE);

      // The fixed cloud hosts are written to preferences immediately, with certificate validation
      // forced on, before any sign-in attempt.
      prefs.connectHost().set("chat-main.renrivik.com");
      prefs.boshHost().set("likeabosh.renrivik.com");
      prefs.requireCertValidation().set(true);
      prefs.chatHost().set("chat.renrivik.com");
    } else {
      // Server mode unlocks the email field and shows the certificate checkbox and its label
      // again.
      usernameEditText.setClickable(true);
      usernameEditText.setEnabled(true);
      usernameEditText.requestFocus();

      serverEditText.setVisibility(View.VISIBLE);
      serverEditText.setClickable(false);
      serverEditText.setEnabled(false);
      serverEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.ash_gray));
      requireCertValidation.setVisibility(View.VISIBLE);
      certValidationText.setVisibility(View.VISIBLE);
    }
  }
}
