/*
 * Runs sign-in for the SignInType in its launch intent, then moves on to HomeActivity or shows an
 * error dialog that leads back to a login screen. The Rx stream from AuthenticationManager only
 * reports failures. Success arrives as a FullyConnectedEvent on the event bus, which the activity
 * listens to only between onResume and onPause. XMPP connection events and bad-credential
 * disconnects write errorTitle and errorMessage, and the managed dialog with id 0 reads them when
 * it is built. signInType, fixed in onCreate, picks where navigateAfterFailure sends the user.
 */
package com.renrivik.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.ViewUtils;

import javax.inject.Inject;

import org.igniterealtime.jbosh.BOSHException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs the sign-in process and moves on to the home screen, or back to login on failure.
 */
public class SigningInActivity extends AppCompatActivity {

    /**
     * Holds a Serializable SignInType. If it is absent or null, onCreate goes to SignedOutActivity
     * instead of signing in.
     */
    public static final String SIGN_IN_TYPE_EXTRA = "SigningInActivity.SignInType";
    /**
     * Shared by all instances; each activity removes only its own loadingMessageRunnable in
     * onDestroy.
     */
    private static final Handler HANDLER = new Handler();
    private static final String ERROR_TITLE_BUNDLE_KEY = "errorTitle";
    private static final String ERROR_MESSAGE_BUNDLE_KEY = "errorMessage";
    private static final String SIGN_IN_TEXT_BUNDLE_KEY = "signInText";
    /**
     * In milliseconds: after 10 seconds without leaving this screen, the text switches to the
     * loading message.
     */
    private static final long LOADING_RENRIVIK_DELAY = 10000;
    protected static final String TAG = SigningInActivity.class.getSimpleName();

    public enum SignInType {
        SERVER_OAUTH,
        SERVER,
        CLOUD;

        /**
         * Maps the three session types one to one. Any other value gives null, which onCreate
         * treats like a missing extra, and a null sessionType makes the enum switch throw
         * NullPointerException.
         */
        public static SignInType convertFromSessionType(RenriVikSession.SessionType sessionType) {
            switch (sessionType) {
                case CLOUD:
                    return CLOUD;
                case SERVER:
                    return SERVER;
                case SERVER_OAUTH:
                    return SERVER_OAUTH;
                default:
                    return null;
            }
        }
    }

    @BindView(R.id.signed_out_signing_in_layout)
    LinearLayout signedOutSigningInLayout;

    @BindView(R.id.signed_out_signing_in_text)
    TextView signingInText;

    @Inject
    AuthenticationManager authManager;

    CountDownTimer postiveMsgCountDownTimer;

    @Inject
    RenriVikPrefs prefs;

    @Inject
    RenriVikApplication app;

    private String errorTitle;
    private String errorMessage;
    private String signInText;
    private SignInType signInType;
    private boolean networkIssueDetected;
    private Subscription signInSubscription;
    private Runnable loadingMessageRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permiso.getInstance().setActivity(this);
        RenriVikApplication.getComponent(this).inject(this);
        // Read before initViews and signIn, because it decides whether this activity signs in at
        // all.
        signInType = (SignInType) getIntent().getSerializableExtra(SIGN_IN_TYPE_EXTRA);
        initViews();
        // Without a type, the user is sent to the signed-out screen and this activity finishes
        // without starting sign-in.
        if (signInType == null) {
            startActivity(SignedOutActivity.createIntent(this));
            finish();
        } else {
            signIn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers any sticky event already posted, so a connection event
        // posted before registration can still reach the handlers below.
        Event.eventBus.registerSticky(this);
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer, the delayed text change and the sign-in stream, so none of them calls
        // back into a destroyed activity.
        if (postiveMsgCountDownTimer != null) {
            postiveMsgCountDownTimer.cancel();
        }
        if (loadingMessageRunnable != null) {
            HANDLER.removeCallbacks(loadingMessageRunnable);
        }
        if (signInSubscription != null) {
            signInSubscription.unsubscribe();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        setContentView(R.layout.signing_in);
        ButterKnife.bind(this);
        // Called from onCreate, before onRestoreInstanceState has run, so signInText still holds
        // the value it had at that point.
        signingInText.setText(signInText);
    }

    public static Intent createIntent(Context context, SignInType signInType) {
        Intent intent = new Intent(context, SigningInActivity.class);
        intent.putExtra(SIGN_IN_TYPE_EXTRA, signInType);
        addExtras(intent);
        return intent;
    }

    public static Intent createIntent(Context context, RenriVikSession.SessionType sessionType) {
        Intent intent = new Intent(context, SigningInActivity.class);
        intent.putExtra(SIGN_IN_TYPE_EXTRA, SignInType.convertFromSessionType(sessionType));
        addExtras(intent);
        return intent;
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts this activity in a fresh task and removes the
     * existing activities, so back does not return to the login screens.
     */
    private static void addExtras(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ERROR_MESSAGE_BUNDLE_KEY, errorMessage);
        outState.putString(ERROR_TITLE_BUNDLE_KEY, errorTitle);
        outState.putString(SIGN_IN_TEXT_BUNDLE_KEY, signInText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fields are restored before super, because super restores the managed dialog, and
        // that calls onCreateDialog, which reads errorMessage and errorTitle.
        if (savedInstanceState != null) {
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_BUNDLE_KEY);
            errorTitle = savedInstanceState.getString(ERROR_TITLE_BUNDLE_KEY);
            signInText = savedInstanceState.getString(SIGN_IN_TEXT_BUNDLE_KEY);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Event.eventBus.unregister(this);
    }

    public void signIn() {
        // Each call schedules a new delayed text change and replaces the stored runnable, so
        // onDestroy can remove only the most recent one.
        showLoadingMessages();
        // The work runs on the io scheduler and the callbacks on the main thread. The value
        // emitted on success is ignored, because navigation waits for FullyConnectedEvent.
        signInSubscription = authManager.startSignInProcess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        /**
                         * Do nothing
                         */
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Failed to login!");
                        // The stored authorization code, the auth state and the app data are all
                        // cleared before the dialog shows, so nothing from the failed attempt is
                        // left when the user goes back to login.
                        prefs.authorizationCode().delete();
                        authManager.clearAuth();
                        app.clearData();
                        showCoralAuthTokenFailureErrorDialog();
                    }
                });
    }

    private void showLoadingMessages() {
        loadingMessageRunnable = new Runnable() {
            @Override
            public void run() {
                signingInText.setText(R.string.loading_renrivik);
            }
        };
        HANDLER.postDelayed(loadingMessageRunnable, LOADING_RENRIVIK_DELAY);
    }

    /**
     * A plain onEvent handler may run on the thread that posted the event, so showing the dialog
     * is moved onto the UI thread. The null title gives a dialog with no title.
     */
    public void onEvent(final XMPPConnectionFailedEvent event) {
        errorTitle = null;
        errorMessage = event.getMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // showDialog reuses a dialog that already exists, so it is removed first to
                    // make onCreateDialog build it again with the new message.
                    removeDialog(0);
                    showDialog(0);
                } catch (Exception ex) {
                    Sawyer.e(TAG, ex, "Failed to show error dialog. ");
                }
            }
        });
    }

    public void onEvent(FullyConnectedEvent connectedEvent) {
        showSignedInActivity();
    }

    public void onEventMainThread(DisconnectedEvent event) {
        // Only bad-credential disconnects are handled, and checkConnectionError shows something
        // only when the app has a stored disconnection error.
        if (DisconnectedEvent.DisconnectType.BAD_CREDENTIALS.equals(event.getType())) {
            checkConnectionError(true);
        }
    }

    private void showSignedInActivity() {
        // Broadcasts the finish action before HomeActivity starts.
        sendBroadcast(new Intent("com.renrivik.intent.FINISH_NON_BACKSTACK"));
        Intent intent = HomeActivity.createIntent(this);
        // Passes on the launch action and extras, for example content shared with ACTION_SEND, to
        // HomeActivity.
        intent.setAction(getIntent().getAction());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (!Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // setFlags replaces every flag on the intent with SINGLE_TOP, except for ACTION_SEND,
            // which keeps the flags it already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Unregisters before leaving, so later connection events cannot open dialogs on an
        // activity that is finishing.
        Event.eventBus.unregister(this);
        startActivity(intent);
        ViewUtils.setOverrideForActivityForwardTransition(this);
        finish();
    }

    public void onEventMainThread(XMPPConnectionLostEvent event) {
        // Example: a BOSHException whose message contains "remote-connection-failed" is ignored,
        // and so is an event with no exception; any other exception shows the connection-lost
        // dialog.
        boolean remoteConnectionFailed = event.getException() != null && (event.getException().getMessage() != null && event.getException() instanceof BOSHException && event.getException().getMessage().contains("remote-connection-failed"));
        if (event.getException() != null && !remoteConnectionFailed) {
            errorTitle = null;
            errorMessage = getString(R.string.connection_state_lost);
            removeDialog(0);
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(errorMessage)
                .setCancelable(false)
                .setTitle(errorTitle)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                navigateAfterFailure();
                            }
                        }
                );

        return builder.create();
    }

    public void navigateAfterFailure() {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // CLOUD goes back to the email/SAML entry, and SERVER and SERVER_OAUTH both go back to the
        // domain entry, each on top of the parent stack declared for LoginActivity. Any other
        // value opens only SignedOutActivity.
        switch (signInType) {
            case CLOUD: {
                stackBuilder.addParentStack(LoginActivity.class);
                stackBuilder.addNextIntent(EmailSAMLActivity.createIntent(this));
                stackBuilder.startActivities();
                finish();
                break;
            }
            case SERVER_OAUTH: {
                stackBuilder.addParentStack(LoginActivity.class);
                stackBuilder.addNextIntent(ServerDomainActivity.createIntent(this));
                stackBuilder.startActivities();
                finish();
                break;
            }
            case SERVER: {
                stackBuilder.addParentStack(LoginActivity.class);
                stackBuilder.addNextIntent(ServerDomainActivity.createIntent(this));
                stackBuilder.startActivities();
                finish();
                break;
            }
            default: {
                stackBuilder.addNextIntent(SignedOutActivity.createIntent(this));
                stackBuilder.startActivities();
                finish();
            }
        }
        ViewUtils.setOverrideForActivityBackTransition(this);
    }

    /**
     * Returns true only when a stored disconnection error was shown. The error is cleared from the
     * app afterwards, so the same error is not shown twice.
     */
    private boolean checkConnectionError(boolean removeError) {
        if (app.disconnectionError != null) {
            errorTitle = app.disconnectionError.getType().getDescription();
            errorMessage = app.disconnectionError.getMessage();
            removeDialog(0);
            showDialog(0);

            app.clearConnectionError();
            return true;
        }

        return false;
    }

    /**
     * Uses fixed texts instead of the error fields, is shown straight away and is not created
     * through onCreateDialog. Its button leads to the same navigation as the managed dialog.
     */
    private void showCoralAuthTokenFailureErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.connection_state_lost)
                .setCancelable(false)
                .setTitle(R.string.error_login_cloud_login_for_server_title)
                .setPositiveButton(R.string.go_to_login, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SigningInActivity.this.navigateAfterFailure();
                    }
                })
                .show();
    }
}
