/*
 * Generated subclass of ServerLoginView that builds its content and supplies its dependencies. The
 * constructors inject prefs and the two singleton beans and register with a private notifier. On
 * the first onFinishInflate it inflates R.layout.server_login into itself, binds every child field
 * through onViewChanged and then runs afterViews. It does all this before delegating to the
 * parent's onFinishInflate.
 */
package com.renrivik.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.services.AuthenticationManager_;
import com.renrivik.services.android.DeviceAccountManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerLoginView_
    extends ServerLoginView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation and binding happen once, so a later onFinishInflate call only reaches the
     * parent.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ServerLoginView_(Context context) {
        super(context);
        init_();
    }

    public ServerLoginView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ServerLoginView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ServerLoginView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Builds and inflates in one step for views created in code, which Android never inflates or
     * finishes on its own.
     */
    public static ServerLoginView build(Context context) {
        ServerLoginView_ instance = new ServerLoginView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The content is inflated here before super.onFinishInflate runs. That way onViewChanged, and
     * through it afterViews, has completed by the time the parent's method executes.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.server_login, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * prefs and the beans are set in the constructor, before any inflation, so afterViews can use
     * them. Registration happens while this instance's notifier is current, and the previous
     * notifier is then restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new RenriVikPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        authManager = AuthenticationManager_.getInstance_(getContext());
        deviceAccountManager = DeviceAccountManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ServerLoginView build(Context context, AttributeSet attrs) {
        ServerLoginView_ instance = new ServerLoginView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ServerLoginView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ServerLoginView_ instance = new ServerLoginView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ServerLoginView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ServerLoginView_ instance = new ServerLoginView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * All twelve child views are looked up before afterViews, which uses them. A missing id leaves
     * its field null, and afterViews then dereferences it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        usernameEditText = ((AutoCompleteTextView) hasViews.findViewById(R.id.signed_out_username_editText));
        serverEditText = ((EditText) hasViews.findViewById(R.id.signed_out_server_editText));
        passwordTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.password_text_input_layout));
        usernameTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.username_text_input_layout));
        requireCertValidation = ((CheckBox) hasViews.findViewById(R.id.requireCertValidation));
        signUpLink = ((TextView) hasViews.findViewById(R.id.signed_out_sign_up_textview));
        certValidationText = ((TextView) hasViews.findViewById(R.id.require_cert_validation_text));
        linkFooter = hasViews.findViewById(R.id.footer);
        serverTextInputLayout = ((TextInputLayout) hasViews.findViewById(R.id.server_text_input_layout));
        savePassword = ((CheckBox) hasViews.findViewById(R.id.remember_password));
        rememberPasswordText = ((TextView) hasViews.findViewById(R.id.remember_password_text));
        passwordEditText = ((EditText) hasViews.findViewById(R.id.signed_out_password_editText));
        afterViews();
    }

}
