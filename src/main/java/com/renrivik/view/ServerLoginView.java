/*
 * Login form for a user-entered server or a fixed cloud service, shown as one step of a
 * LoginContext flow. afterViews fills the fields from preferences, decrypting a stored password,
 * and wires the checkboxes, text watchers and the IME Done key. Each text change re-runs
 * checkSignInButton, which enables the navigator's right button only when username, password and,
 * outside cloud mode, server are non-empty. onClick, reached from that button or Done, stores host
 * preferences and checks the server format. It then either passes email and password to the
 * AIDLoginViewListener or shows an error dialog.
 */
package com.renrivik.view;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrivik.Constants;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.controls.AIDLoginViewListener;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.android.DeviceAccountManager;
import com.renrivik.util.DebugLog;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.view.login.LoginContext;
import com.renrivik.view.login.LoginView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.server_login)
public class ServerLoginView extends ScrollView implements View.OnClickListener, LoginView {

    @ViewById(R.id.signed_out_username_editText)
    AutoCompleteTextView usernameEditText;
    @ViewById(R.id.signed_out_password_editText)
    EditText passwordEditText;

    @ViewById(R.id.remember_password)
    CheckBox savePassword;
    @ViewById(R.id.remember_password_text)
    TextView rememberPasswordText;

    @ViewById(R.id.signed_out_server_editText)
    EditText serverEditText;
    @ViewById(R.id.requireCertValidation)
    CheckBox requireCertValidation;
    @ViewById(R.id.signed_out_sign_up_textview)
    TextView signUpLink;
    @ViewById(R.id.require_cert_validation_text)
    TextView certValidationText;
    @ViewById(R.id.footer)
    View linkFooter ;
    @Pref
    RenriVikPrefs_ prefs;
	@ViewById(R.id.server_text_input_layout)
	TextInputLayout serverTextInputLayout;
	@ViewById(R.id.username_text_input_layout)
	TextInputLayout usernameTextInputLayout;
	@ViewById(R.id.password_text_input_layout)
	TextInputLayout passwordTextInputLayout;

    @Bean
    AuthenticationManager authManager;

    @Bean
    DeviceAccountManager deviceAccountManager;
    /**
     * False by default. When true, checkSignInButton and onClick ignore the server field, and the
     * hosts come from setCloudMode instead.
     */
    private boolean cloudMode;

    public ServerLoginView(Context context) {
        super(context);
    }

    public ServerLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ServerLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ServerLoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null except between onEnterTransitionFinished and onExitFinished. checkSignInButton checks
     * for null, but onClick calls it directly, so submitting expects a navigator to be attached.
     */
    LoginNavigatorView navigatorView;

    @AfterViews
    void afterViews()
    {
        setupAutocompleteEmail();

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action submits. Returning false lets other actions keep their
                // default handling. This path submits through onClick, so host prefs and server
                // validation are handled the same way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(v);
                    return true;
                }
                return false;
            }
        });

        // The saved state is restored before the change listener is attached, so this setChecked
        // does not trigger the listener and clear the stored password.
        savePassword.setChecked(prefs.savePassword().get());
        savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.savePassword().put(isChecked);
                // Unchecking deletes the stored encrypted password so it is not filled in next
                // time. Checking only records the choice and stores no password.
                if (isChecked == false) {
                    prefs.pw().remove();
                }
            }
        });

        // The underline covers the whole string, from 0 to its length.
        String uString = getResources().getString(R.string.signed_out_sign_up_text);
        SpannableString content = new SpannableString(uString);
        content.setSpan(new UnderlineSpan(), 0, uString.length(), 0);
        signUpLink.setText(content);
        signUpLink.setTextColor(getResources().getColor(R.color.bright_blue_logo));
        signUpLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Constants.SIGN_UP_URI);
                getContext().startActivity(browserIntent);
            }
        });
        signUpLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Both values default to an empty string. An empty stored password skips decryption and
        // leaves the password field as laid out.
        String email = prefs.email().getOr("");
        String encryptedPw = prefs.pw().getOr("");
        usernameEditText.setText(email);

        if (encryptedPw.length() > 0) {
            try {
                passwordEditText.setText(SimpleCrypto.decrypt(encryptedPw, getContext().getContentResolver()));
            } catch (Exception ex) {
                // If decryption throws, the error is logged and the field keeps its current text,
                // so the form stays usable.
                DebugLog.e("ServerLoginView", "Failed to decrypt stored PW: " + ex.getMessage(), ex);
            }
        }

        setRequireCertValidationCheckbox(prefs.requireCertValidation().get());
        // The watchers are attached after the fields were filled above, so those setText calls do
        // not trigger checkSignInButton. onResume re-runs the check later.
        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        serverEditText.addTextChangedListener(textWatcher);

		// Tapping a label toggles its checkbox. For savePassword this goes through the change
		// listener and so updates the prefs.
		rememberPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean checked = savePassword.isChecked();
				savePassword.setChecked(!checked);
			}
		});

		certValidationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean checked = requireCertValidation.isChecked();
				requireCertValidation.setChecked(!checked);
			}
		});
    }

    /**
     * The device's email accounts become the dropdown suggestions for the username field.
     */
    private void setupAutocompleteEmail() {
        String [] accounts = deviceAccountManager.getEmailAccounts();
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, accounts);
        usernameEditText.setAdapter(emailAdapter);
    }

    /**
     * The three handleTextChanged calls all perform the same full check, because the argument is
     * ignored. The hints are set again on each resume.
     */
    public void onResume() {
        handleTextChanged(usernameEditText.getText());
        handleTextChanged(passwordEditText.getText());
        handleTextChanged(serverEditText.getText());
	    usernameTextInputLayout.setHint(getResources().getString(R.string.signed_out_username_text));
	    serverTextInputLayout.setHint(getResources().getString(R.string.signed_out_server_text));
	    passwordTextInputLayout.setHint(getResources().getString(R.string.signed_out_password_text));
    }

    AIDLoginViewListener listener;

    public void setAIDLoginViewListener(AIDLoginViewListener listener) {
        this.listener = listener;
    }

    private void setRequireCertValidationCheckbox(boolean check) {
        requireCertValidation.setChecked(check);
    }

    /**
     * Passing null detaches the navigator. A non-null navigator sends its right-button taps to
     * onClick, and the final check brings its enabled state in line with the fields.
     */
    private void setNavigatorView(LoginNavigatorView loginNavigatorView) {
        navigatorView = loginNavigatorView;
        if (navigatorView != null) {
            navigatorView.setRightButtonListener(this);
        }
        checkSignInButton();
    }

    /**
     * Outside cloud mode the prefs are written before validation, so an invalid server string is
     * still stored. The bosh host is a fixed value when authManager reports the default connect
     * host, otherwise it is the server itself.
     */
    @Override
    public void onClick(View v) {
        String email = usernameEditText.getText().toString();
        String pw = passwordEditText.getText().toString();
        String server = serverEditText.getText().toString();

        if (!cloudMode) {
            prefs.connectHost().put(server);

            if (authManager.isDefaultConnectHost(server)) {
                prefs.boshHost().put("bosh.service.example");
            } else {
                prefs.boshHost().put(server);
            }
            prefs.requireCertValidation().put(requireCertValidation.isChecked());
        }

        if (cloudMode || (Patterns.IP_ADDRESS.matcher(server).matches() || Constants.DOMAIN_PATTERN.matcher(server).matches())) {
            if (authManager.isDefaultConnectHost(server)) {
            }
            // The button is disabled before handing off. The server reaches the listener only
            // through the prefs written above.
            navigatorView.setEnabled(false);
            listener.onServerInformationSubmit(email, pw);
        } else {
            // The dialog cannot be cancelled. OK just closes it, and the typed values are kept for
            // correction.
            new AlertDialog.Builder(getContext())
                .setMessage(R.string.server_validation_error_message)
                .setCancelable(false)
                .setTitle(R.string.server_validation_error_title)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    private void handleTextChanged(Editable s) {
        checkSignInButton();
    }

    /**
     * Example: username "a", password "b" and an empty server enables the button only in cloud
     * mode.
     */
    private void checkSignInButton() {
        if (usernameEditText.getText().length() > 0 &&
            passwordEditText.getText().length() > 0 &&
                (cloudMode || serverEditText.getText().length() > 0)){
            if (navigatorView != null) {
                navigatorView.setEnabled(true);
            }
        } else {
            if (navigatorView != null) {
                navigatorView.setEnabled(false);
            }
        }
    }

    /**
     * Entering cloud mode hides the server and certificate controls, overwrites both hosts and
     * forces certificate validation on. Leaving it only restores visibility, and the cloud hosts
     * stay in prefs until onClick stores a typed server. The button state is not re-checked here.
     */
    public void setCloudMode(boolean mode) {
        cloudMode = mode;

        if (cloudMode) {
            serverEditText.setVisibility(View.GONE);
            requireCertValidation.setVisibility(View.GONE);
            certValidationText.setVisibility(View.GONE);

            prefs.connectHost().put("connect.service.example");
            prefs.boshHost().put("bosh.service.example");
            prefs.requireCertValidation().put(true);

            linkFooter.setVisibility(View.VISIBLE);
        } else {
            serverEditText.setVisibility(View.VISIBLE);
            requireCertValidation.setVisibility(View.VISIBLE);
            certValidationText.setVisibility(View.VISIBLE);
            linkFooter.setVisibility(View.GONE);
        }
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleTextChanged(s);
        }
    };

    /**
     * Returning null means this view supplies no enter or exit animation.
     */
    @Override
    public AnimatorSet getEnterTransition(LoginContext activity) {
        return null;
    }

    @Override
    public AnimatorSet getExitTransition(LoginContext activity) {
        return null;
    }

    /**
     * Hides the form and detaches it from the navigator, so later text changes no longer touch the
     * navigator's button.
     */
    @Override
    public void onExitFinished(LoginContext activity) {
        setVisibility(GONE);
        setNavigatorView(null);
    }

    /**
     * The first check finds no navigator attached and returns without change. setNavigatorView
     * re-runs the check once the navigator is attached.
     */
    @Override
    public void onEnterTransitionFinished(LoginContext activity) {
        checkSignInButton();
        setNavigatorView(activity.getNavigatorView());
    }

    /**
     * The submit button starts disabled and stays so until onEnterTransitionFinished re-evaluates
     * the fields.
     */
    @Override
    public void prepareForTransition(LoginContext activity) {
        activity.getNavigatorView().setEnabled(false);
        activity.setToolBar(R.string.server_login_title);
        activity.showToolBar();
        activity.getNavigatorView().setVisibility(View.VISIBLE);
        activity.getNavigatorView().setRightButtonText(R.string.submit_button_title);
        setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }
}
