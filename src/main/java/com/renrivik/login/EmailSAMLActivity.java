/*
 * Runs the email step of login. It binds its views, builds an EmailSAMLPresenter and implements
 * EmailSAMLView so the presenter can drive it. The Next button and the keyboard Done action both
 * call presenter.checkForSAMLSupport. The presenter then calls back showLoading, hideLoading,
 * showConnectionError, or one of the two navigate methods. Pausing the activity or dismissing the
 * progress dialog cancels the pending check.
 */
package com.renrivik.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.Constants;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;

/**
 * Activity that asks for the user's email and checks whether SAML login is supported for it.  Brings the user to the
 * saml webview activity if supported or to the alternative login screen if SAML login is disabled
 */
public class EmailSAMLActivity extends AppCompatActivity implements EmailSAMLView {
    private static final String TAG = EmailSAMLActivity.class.getSimpleName();

    @BindView(R.id.emailEditText)
    EditText emailEditText;

    @BindView(R.id.username_text_input_layout)
    TextInputLayout emailTextInputLayout;

    @BindView(R.id.login_navigator_view)
    LoginNavigatorView loginNavigatorView;

    @BindView(R.id.signed_out_sign_up_textview)
    TextView signUpLink;

    @BindView(R.id.email_toolbar)
    Toolbar toolbar;

    /**
     * Null until the first showLoading, which only happens once the presenter's delayed runnable
     * fires. It is kept so hideLoading can dismiss it.
     */
    private ProgressDialog progressDialog;

    private EmailSAMLPresenter presenter;

    /**
     * Enables the navigator only while the field is non-empty. The null check covers calls made
     * while views are not bound.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        if (emailEditText != null) {
            final String text = emailEditText.getText().toString();
            loginNavigatorView.setEnabled(!text.isEmpty());
            }
        }
    };

    private View.OnClickListener checkEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any earlier error before a new check, so a stale message is not left under
            // the field during the retry.
            emailTextInputLayout.setError("");
            presenter.checkForSAMLSupport();
        }
    };

    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permiso is given this activity for permission requests. onResume sets it again because
        // another activity may have replaced it while this one was in the background.
        Permiso.getInstance().setActivity(this);

        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.email_saml_layout);
        // Binding must come before the presenter and init(), because both touch the bound view
        // fields.
        ButterKnife.bind(this);

        presenter = new EmailSAMLPresenter(this, RenriVikApplication.getComponent(this));

        // init() registers the text watcher before presenter.init() calls setEmail. The restored
        // email therefore passes through the watcher, and an empty saved email leaves Next
        // disabled.
        init();
        presenter.init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed on to Permiso, which matches them to the request it made by
        // requestCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Defer to Permiso
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void init() {
        loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
        loginNavigatorView.setLeftButtonListener(backButtonListener);
        loginNavigatorView.setLeftButtonText(R.string.back);

        setToolBar(R.string.please_enter_your_email_address);
        loginNavigatorView.setRightButtonText(R.string.next);
        loginNavigatorView.setRightButtonListener(checkEmailListener);

        // Done runs the same check as the Next button and returns true to consume the action.
        // Other actions return false so the default handling still applies.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.checkForSAMLSupport();
                    return true;
                }
                return false;
            }
        });

        //underline the site url because its is a hyperlink
        String signUpText = getResources().getString(R.string.signed_out_sign_up_text);
        SpannableString spannableSignUpText = new SpannableString(signUpText);
        // The span covers the whole string, from 0 to its length, so the entire sign-up text is
        // underlined.
        spannableSignUpText.setSpan(new UnderlineSpan(), 0, signUpText.length(), 0);
        signUpLink.setText(spannableSignUpText);

        signUpLink.setTextColor(getResources().getColor(R.color.bright_blue_logo));
        signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-up URI with ACTION_VIEW, so the system picks the app that handles
                // it.
                Intent loginIntent = new Intent(Intent.ACTION_VIEW, Constants.SIGN_UP_URI);
                startActivity(loginIntent);
            }
        });
        signUpLink.setMovementMethod(LinkMovementMethod.getInstance());

        // The keyboard is shown and the field focused before the watcher is attached, so the focus
        // change does not touch the navigator state.
        KeyboardUtils.showKeyboard(this);
        emailEditText.setFocusable(true);
        emailEditText.requestFocus();
        emailEditText.addTextChangedListener(textWatcher);
    }

    public void navigateSAMLSupported() {
        KeyboardUtils.hideKeyboard(this);
        hideLoading();
        // The email is read from the field at navigation time and passed to the web login screen.
        Intent cloudIntent = LoginWebViewActivity.createCloudIntent(this, emailEditText.getText().toString());
        startActivity(cloudIntent);
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    public void navigateSAMLDisabled() {
        hideLoading();
        startActivity(LoginActivity.createCloudIntent(this));
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    public void showConnectionError() {
        emailTextInputLayout.setError(getString(R.string.error_could_not_verify_email));
    }

    public void showLoading() {
        // The last two flags make the dialog indeterminate and cancelable. Any dismissal, whether
        // the user cancels it or hideLoading runs, fires the listener below and drops the SAML
        // subscription.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.checking_email), true, true);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.unsubscribeFromSAMLSubscription();
            }
        });
    }

    public void hideLoading() {
        // Removing the pending runnable first means a check that finishes within the presenter's
        // delay never shows the dialog at all.
        presenter.removeHandlerCallbacks();
        // The dialog is still null when the result arrived before the delayed showLoading ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setEmail(String email) {
        emailEditText.setText(email);
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString();
    }

    public void setToolBar(int title) {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            // Hides the home and up affordances, so leaving this screen goes through the Back
            // button or the system back key.
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the subscription here means a result that arrives after the activity leaves the
        // foreground never reaches the view.
        presenter.unsubscribeFromSAMLSubscription();
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, EmailSAMLActivity.class);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The keyboard is then hidden and the back transition
        // override is applied to that exit.
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(this);
        ViewUtils.setOverrideForActivityBackTransition(this);
    }
}
