/*
 * Lets the user enter a server domain, checks it, stores the derived hosts, then asks the server
 * for its features to choose a login flow. The navigator's right button is wired to onClick, which
 * runs the whole check and reports to the DomainEntryListener as either a SAML or a legacy domain.
 * A progress dialog appears only if the features request outlasts the delay. hideLoading both
 * cancels a pending dialog and dismisses one already shown.
 */
package com.renrivik.view.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.api.HttpApi;
import com.renrivik.client.FeaturesClient;
import com.renrivik.http.model.ServerFeatures;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.ServerHostConfig;
import com.renrivik.view.LoginNavigatorView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServerDomainView extends ScrollView
                              implements View.OnClickListener {

    RenriVikPrefs prefs;
    FeaturesClient serverFeaturesService;
    HttpApi httpApi;

    /**
     * In milliseconds; a features reply that arrives sooner never shows the dialog.
     */
    private static final long PROGRESS_DIALOG_DELAY = 500;

    @BindView(R.id.server_domain) EditText domainEditText;
    @BindView(R.id.requireCertValidation) CheckBox requireCertValidation;
    @BindView(R.id.require_cert_validation_text) TextView certValidationText;

    LoginNavigatorView navigatorView;

    private ProgressDialog progressDialog;
    /**
     * Kept so that dismissing the progress dialog, including a user cancel, unsubscribes from the
     * features request.
     */
    private Subscription subscription;

    private DomainEntryListener listener;

    public interface DomainEntryListener {
        void onSamlServerDomain(String samlDomain, String url);

        void onLegacyServerDomain(String domain);
    }

    public ServerDomainView(Context context) {
        super(context);
        init();
    }

    public ServerDomainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServerDomainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Injection runs before inflation and binding because the checkbox's starting state is
        // read from prefs right after.
        RenriVikApplication.getComponent(getContext()).inject(this);

        inflate(getContext(), R.layout.server_domain_view, this);
        ButterKnife.bind(this);

        requireCertValidation.setChecked(prefs.requireCertValidation().get());

        // Lets a tap on the label beside the checkbox toggle it as well.
        certValidationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = requireCertValidation.isChecked();
                requireCertValidation.setChecked(!checked);
            }
        });
    }

    public void setListener(DomainEntryListener listener) {
        this.listener = listener;
    }

    public void setNavigatorView(LoginNavigatorView view) {
        this.navigatorView = view;
        if (navigatorView != null) {
            // Makes the navigator's right button trigger onClick below.
            navigatorView.setRightButtonListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Leading and trailing spaces are dropped, so "  chat.example  " is checked and used as
        // "chat.example".
        final String domainWithoutWhitespace = domainEditText.getText().toString().trim();

        final ServerHostConfig hostConfig = new ServerHostConfig(domainWithoutWhitespace, prefs.chatHost().get());

        if (!hostConfig.isValidDomain) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.server_validation_error_message)
                    .setCancelable(false)
                    .setTitle(R.string.server_validation_error_title)
                    .setPositiveButton(R.string.ok, null).show();
        } else {

            // update hosts in prefs and the HTTP API
            prefs.boshHost().set(hostConfig.boshHost);
            // Hosts and the certificate flag are saved before the features request, so they stay
            // saved even if the server proves unreachable.
            prefs.chatHost().set(hostConfig.chatHost);
            prefs.apiHost().set(hostConfig.apiHost);
            prefs.connectHost().set(hostConfig.connectHost);
            prefs.requireCertValidation().set(requireCertValidation.isChecked());
            httpApi.setApiHost(hostConfig.apiHost);

            // The dialog is only scheduled here; hideLoading removes it if the result arrives
            // first.
            handler.postDelayed(showDialogRunnable, PROGRESS_DIALOG_DELAY);

            // The request runs on the io scheduler, and both callbacks run on the main thread.
            subscription = serverFeaturesService.getFeatures(domainWithoutWhitespace, requireCertValidation.isChecked())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ServerFeatures>() {
                        @Override
                        public void call(ServerFeatures serverFeatures) {
                            hideLoading();
                            // A null response, null features or a false flag all lead to the
                            // legacy flow.
                            final boolean hasReconnectHeaderEnabled = (null != serverFeatures && null != serverFeatures.features
                                    && serverFeatures.features.webClientReconnectHeader);

                            if (hasReconnectHeaderEnabled) {
                                final String samlUrl = "https://" + domainWithoutWhitespace;
                                //pass down saml flow
                                listener.onSamlServerDomain(domainWithoutWhitespace, samlUrl);
                            } else {
                                //pass down legacy flow
                                listener.onLegacyServerDomain(domainWithoutWhitespace);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideLoading();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getContext()).setMessage(R.string.server_validation_unreachable_message)
                                            .setCancelable(false)
                                            .setTitle(R.string.server_validation_unreachable_title)
                                            .setPositiveButton(R.string.ok, null).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Created with the view, before the constructor's init call runs, so onClick always finds it
     * set.
     */
    private Handler handler = new Handler();

    public void showLoading() {
        // The dialog is indeterminate and cancelable, so pressing back dismisses it and stops the
        // request through the listener below.
        progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.checking_domain), true, true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // onClick sets subscription before the delayed show can run, so it is set by the
                // time this listener fires.
                subscription.unsubscribe();
            }
        });
    }


    public void hideLoading() {
        // Cancels a dialog that is still waiting out the delay; a dialog already shown is
        // dismissed instead.
        handler.removeCallbacks(showDialogRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };
}
