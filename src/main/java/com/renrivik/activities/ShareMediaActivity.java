/*
 * Receives content shared from other apps and hands it to ShareTargetSelectionDialog so the user
 * can pick a destination. onCreate goes full screen and checks the auto-login preference, closing
 * with a toast when it is off; otherwise initializeViews creates the dialog, attaches the share
 * and shows it. A shared stream is first copied by FileCopyTask on a background pool. It reaches
 * the dialog as a PendingShare only on success, so it may arrive after the dialog is already
 * showing. Shares without a stream are attached at once.
 */
package com.renrivik.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.data.FileCopyTask;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.model.PendingShare;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.FileInfo;
import com.renrivik.util.KeyboardUtils;

import javax.inject.Inject;

public class ShareMediaActivity extends BaseSignedInActivity {

    private static final String TAG = "ShareMediaActivity";

    @Inject
    RenriVikPrefs prefs;

    private ShareTargetSelectionDialog dialog;

    /**
     * TargetApi covers the fullscreen flag, which is used only behind the SDK check below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        ButterKnife.bind(this);
        setTitle(null);

        View decorView = getWindow().getDecorView();
        ActionBar actionBar = getSupportActionBar();

        // On API 16 and up the status bar and action bar are hidden; on older versions the action
        // bar stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // finish() only schedules the close, so onCreate returns here to skip initializeViews below.
        if (!prefs.autoLogin().get()) {
            Toast.makeText(this, getString(R.string.must_sign_in), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        initializeViews();
    }

    private void initializeViews() {
        dialog = new ShareTargetSelectionDialog();
        // The dialog exists before the intent is handled, because both the copy callback and the
        // no-stream branch call setPendingShare on it.
        handleSendActionIntent(getIntent());
        dialog.show(getSupportFragmentManager(), "shareTargetSelectionDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow hides the keyboard and acts as back, closing the screen. Other items return
        // false and are left unhandled.
        if (itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboard(this);
            super.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public String getJid() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ShareMediaActivity.class);
    }

    private void handleSendActionIntent(final Intent shareIntent) {
        // Only ACTION_SEND is handled; any other action leaves the dialog without a pending share.
        if (Intent.ACTION_SEND.equals(shareIntent.getAction())) {
            if (shareIntent.hasExtra(Intent.EXTRA_STREAM)) {

                // FileInfo wraps the shared URI, but the share carries the URI of the copy that
                // the task reports back.
                FileCopyTask task = new FileCopyTask(this, new FileInfo((Uri) shareIntent.getParcelableExtra(Intent.EXTRA_STREAM), this, true), new FileCopyTask.CompletionListener() {
                    @Override
                    public void onProgress(int percent) {
                        // No UI to progress to...
                    }

                    @Override
                    public void onSuccess(FileInfo fileInfo) {
                        // Text and subject are read from the original intent inside the callback;
                        // either may be null when the sender omits them.
                        String text = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
                        String subject = shareIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                        Uri imageUri = fileInfo.getUri();
                        PendingShare share = new PendingShare(imageUri, text, subject, null);
                        dialog.setPendingShare(share);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Sawyer.d(TAG, "File sharing failed %s", error.toString());
                        // Uses the application context, which stays valid even if this activity
                        // has finished by the time the copy fails.
                        Toast.makeText(getApplicationContext(), R.string.unexpected_share_failure,  Toast.LENGTH_LONG).show();
                    }
                });
                // Runs on the shared thread pool rather than the default serial executor, so the
                // copy does not queue behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else{
                dialog.setPendingShare(new PendingShare(shareIntent));
            }
        }
    }
}
