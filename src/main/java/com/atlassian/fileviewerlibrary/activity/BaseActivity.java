/*
 * Shared base activity for the file viewers. It reads the document and instance id from the launch
 * intent, sets up the toolbar, and handles the share, download and copy-link menu items. Share and
 * download first request write-storage permission. Once it is granted, the user picks the original
 * or the converted file when a converted file exists; otherwise the original is used. When the
 * original must be fetched, an internal broadcast tagged with the instance id is sent; for
 * sharing, it carries a ResultReceiver whose result codes drive a progress dialog and then call
 * shareOriginal again. Analytics broadcasts go out on show, share and finish.
 */
package com.atlassian.fileviewerlibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.analytics.AnalyticsFactory;
import com.atlassian.fileviewerlibrary.analytics.FileViewerAnalyticsEvent;
import com.atlassian.fileviewerlibrary.receiver.InternalReceiver;
import com.atlassian.fileviewerlibrary.util.DialogUtils;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.atlassian.fileviewerlibrary.util.IntentUtils;
import com.atlassian.fileviewerlibrary.util.NetworkUtils;
import com.atlassian.fileviewerlibrary.util.NotificationUtils;
import com.atlassian.fileviewerlibrary.util.SystemUtils;
import com.atlassian.fileviewerlibrary.view.FileViewerProgressDialog;
import com.milatix.android.consent.Consent;
import com.milatix.android.consent.DeclinedPermissions;
import com.milatix.android.consent.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Only URLs with these schemes make the download and share items visible on their own in
     * onPrepareOptionsMenu; any other scheme needs a local or converted file, or an external URI
     * for share.
     */
    private static final List<String> DOWNLOADABLE_SCHEMAS = Arrays.asList("http", "https");
    public static final String EXTRA_DOCUMENT = "document";
    /**
     * When this extra is true, onCreate skips the null check on document and instance id.
     */
    public static final String EXTRA_UNDER_TEST = "underTest";

    public static final String PROGRESS_RECEIVER = "com.atlassian.fileviewerlibrary.progressreceiver";
    /**
     * Bundle key under which a PROGRESS_RESULT_PROGRESS result carries its int progress value.
     */
    public static final String PROGRESS_BUNDLE_PROGRESS = PROGRESS_RECEIVER + ".progress";

    private ActionBar actionBar;
    /**
     * Built in initProgressReceiver and put into the share-download broadcast so that progress
     * comes back to this activity; cleared in onDestroy.
     */
    private ResultReceiver progressReceiver;

    /**
     * Subclasses may set this; onPause unregisters it whenever it is non-null.
     */
    protected InternalReceiver broadcastReceiver;
    protected FileViewerDocument document;
    protected String instanceId;
    protected boolean underTest;

    private View rootView;
    private Toolbar toolbar;

    /**
     * Read by onPrepareOptionsMenu and flipped by hideActionBarIcons and showActionBarIcons.
     */
    private boolean menuItemsHidden = false;

    /**
     * Action codes passed to askForPermissionIfNecessary to choose what runs after the grant.
     */
    private static final int SHARE = 0;
    private static final int DOWNLOAD = 1;
    /**
     * Positions in the two-item list from getItemArray; the dialog's which index is compared
     * against them, so the array order must match these values.
     */
    private static final int ORIGINAL_FILE = 0;
    private static final int CONVERTED_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the extras are read, which works because the cancel listener reads
        // instanceId only when it fires, not when the listener is built.
        initProgressReceiver();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(getIntent().hasExtra(EXTRA_DOCUMENT)) {
                document = extras.getParcelable(EXTRA_DOCUMENT);
            }

            underTest = extras.getBoolean(EXTRA_UNDER_TEST, false);
            instanceId = extras.getString("com.atlassian.fileviewerlibrary.instanceid", null);
        }

        // Under test, a missing document or instance id is allowed; otherwise the activity stops
        // with an Error rather than running with nulls.
        if ((document == null || instanceId == null) && !underTest) {
            throw new Error("Document and/or Instance ID must not be null!");
        }

        // A show event is sent on each onCreate, before any subclass sets its content.
        final FileViewerAnalyticsEvent event = AnalyticsFactory.showEvent(document, "success");
        IntentUtils.sendAnalyticsBroadcast(this, instanceId, event, false);

        // Every snackbar in this class is anchored to this content view.
        rootView = findViewById(android.R.id.content);
    }

    private void initProgressReceiver () {
        // One dialog is built per activity and reused by every progress result below, so
        // wasCancelled reports whether this same dialog was cancelled.
        final FileViewerProgressDialog progressDialog = DialogUtils.determinateDialog(this, null, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Ask the internal receiver to abort the running download
                        final Intent intent = new Intent();
                        intent.setAction("com.atlassian.fileviewerlibrary.internal.broadcast");
                        intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", instanceId);
                        intent.putExtra("com.atlassian.fileviewerlibrary.internal.action", 6);
                        sendBroadcast(intent);
                    }
                });

        // The Handler binds to the thread running onCreate, so onReceiveResult runs there and may
        // update the dialog and views directly.
        progressReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // PREPARED shows the dialog, PROGRESS updates it, and DONE or ERROR hide it; any
                // other code is ignored.
                switch (resultCode) {

                    case ProgressResult.PROGRESS_RESULT_PREPARED:
                        DialogUtils.showDialog(progressDialog);
                        break;

                    case ProgressResult.PROGRESS_RESULT_PROGRESS:
                        final int progress = resultData.getInt(PROGRESS_BUNDLE_PROGRESS);
                        DialogUtils.setProgress(progressDialog, progress);
                        break;

                    case ProgressResult.PROGRESS_RESULT_DONE:
                        DialogUtils.hideDialog(progressDialog);
                        // After the download, shareOriginal runs again and takes the local-file
                        // branch if fileExists is now true; otherwise it picks the next branch
                        // that applies.
                        shareOriginal();
                        break;

                    case ProgressResult.PROGRESS_RESULT_ERROR:
                        DialogUtils.hideDialog(progressDialog);
                        // If the user cancelled the dialog, no retry snackbar is shown, so a
                        // cancelled download ends silently.
                        if (!progressDialog.wasCancelled()) {
                            NotificationUtils.getSnackBar(rootView,
                                    getString(R.string.error_downloading_url),
                                    getString(R.string.retry),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareOriginal();
                                        }
                                    }, null).show();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not matched below set this to false, marking the selection as unhandled.
        boolean handled = true;
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up button closes the activity, and finish also sends the close analytics event.
            finish();
        } else if (id == R.id.action_share) {
            askForPermissionIfNecessary(SHARE);
        } else if (id == R.id.action_download) {
            askForPermissionIfNecessary(DOWNLOAD);
        } else if (id == R.id.action_copy_link) {
            copyLink();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Both share and download go through a runtime WRITE_EXTERNAL_STORAGE request; the action code
     * picks which one runs once access is granted, and any other code does nothing.
     */
    private void askForPermissionIfNecessary(final int action) {
        Consent.request(new PermissionRequest(this, "android.permission.WRITE_EXTERNAL_STORAGE") {
            @Override
            protected void onPermissionsGranted() {
                switch (action) {
                    case SHARE:
                        shareFile();
                        break;

                    case DOWNLOAD:
                        downloadFile();
                        break;
                }
            }

            @Override
            protected void onPermissionsDeclined(DeclinedPermissions declinedPermissions) {
                // On decline, the snackbar action opens this app's system details screen,
                // identified by a package: URI built from getPackageName.
                NotificationUtils.getSnackBar(rootView,
                        getString(R.string.write_permission_missing),
                        getString(R.string.settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, null).show();
            }

            @Override
            protected AlertDialog.Builder onExplanationRequested(AlertDialog.Builder builder, String[] permissionsToExplain) {
                // Adds only a title and a message to the builder that the library supplies for the
                // explanation dialog.
                return builder
                        .setTitle(R.string.permission_required)
                        .setMessage(R.string.write_permission_description);
            }
        });
    }

    /**
     * The external URI is preferred over the document URL; the copy-link item is visible only when
     * getUrl is non-null.
     */
    private void copyLink () {
        Uri uri = getDocument().getExternalUri();
        if (uri == null ){
            uri = getDocument().getUrl();
        }
        SystemUtils.copyStringToClipboard(this, uri.toString());
    }

    // Call from onCreate in child
    public ActionBar configureToolbar(int id) {
        // If no Toolbar has this id, nothing is configured and the stored actionBar is returned,
        // which is null on the first call.
        toolbar = (Toolbar) this.findViewById(id);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                actionBar = getSupportActionBar();
            }
        }
        return actionBar;
    }

    protected void toggleActionBarVisibility(boolean show){
        toggleActionBarVisibility(show, null, null);
    }

    /**
     * Show slides the toolbar from its current offset back to 0; hide slides it from 0 up by its
     * full height. Extra animators play in the same set and take its 250 ms duration, 100 ms start
     * delay and interpolator, so all of them run in step.
     */
    protected void toggleActionBarVisibility(boolean show, ArrayList<ObjectAnimator> additionalElementsAnimations, Animator.AnimatorListener listener) {
        Sawyer.d(TAG, "Toggle Object Visibility");

        final int animationDurationMs =  250;
        final Collection<Animator> animators = new ArrayList<>();
        TimeInterpolator interpolator;

        if (show) {
            interpolator = new DecelerateInterpolator(1.5f);
            if (toolbar != null) {
                // Starts from the toolbar's current offset rather than from minus its height.
                animators.add(ObjectAnimator.ofFloat(toolbar, "translationY", toolbar.getTranslationY(), 0.f));
            }
        } else {
            interpolator = new AccelerateInterpolator(1.5f);
            if(toolbar != null) {
                // Hide always starts at offset 0, so the toolbar jumps to fully shown before it
                // slides up.
                animators.add(ObjectAnimator.ofFloat(toolbar, "translationY", 0.f, -(toolbar.getHeight())));
            }
        }

        if(additionalElementsAnimations != null && !additionalElementsAnimations.isEmpty()) {
            animators.addAll(additionalElementsAnimations);
        }

        // If there is no toolbar and there are no extra animators, nothing starts and the listener
        // is never called.
        if(!animators.isEmpty()) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationDurationMs);
            animatorSet.setInterpolator(interpolator);
            animatorSet.setStartDelay(100);
            animatorSet.playTogether(animators);
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.start();
        }

    }

    private FileViewerDocument getDocument() {
        return this.document;
    }

    /**
     * Builds the two list labels, original first and converted second to match ORIGINAL_FILE and
     * CONVERTED_FILE. Each label is formatted from the action word and a file extension. Callers
     * use it only after convertedFileExists returns true, since it reads getConvertedFile.
     */
    private String[] getItemArray(String action) {
        return new String[]{
                getString(R.string.use_original,
                        action,
                        FileUtils.getExtension(getDocument().getFilename())),
                getString(R.string.use_converted,
                        action,
                        FileUtils.getExtension(getDocument().getConvertedFile().getName()))};
    }

    private void downloadFile() {
        // The original-or-converted dialog appears only when a converted file exists; otherwise
        // the original is downloaded directly.
        if (getDocument().convertedFileExists()) {
            String[] items = getItemArray(getString(R.string.action_download));
            DialogUtils.listDialog(this, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case ORIGINAL_FILE:
                            downloadOriginal();
                            break;

                        case CONVERTED_FILE:
                            FileUtils.copyConvertedFileToDownloads(BaseActivity.this, getDocument());
                            break;
                    }
                }
            }).show();
        } else {
            downloadOriginal();
        }
    }

    /**
     * Uses the first source that applies. An external URI opens in a browser, or shows a toast
     * when no browser can handle it. An existing local file is copied to Downloads. Otherwise,
     * when online, it sends an internal broadcast with action code 3 for this instance. When
     * offline, the snackbar's retry runs this whole method again.
     */
    private void downloadOriginal() {
        if (getDocument().getExternalUri() != null) {
            if (SystemUtils.getExternalBrowserCount(this, getDocument().getExternalUri()) == 0) {
                NotificationUtils.showToast(this, R.string.cant_open_file);
            } else {
                IntentUtils.openBrowser(this, getDocument().getExternalUri());
            }
        } else if (getDocument().fileExists()) {
            FileUtils.copyOriginalFileToDownloads(this, getDocument());
        } else {
            if (NetworkUtils.connectedToInternet(this)) {
                final Intent intent = new Intent();
                intent.setAction("com.atlassian.fileviewerlibrary.internal.broadcast");
                intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", instanceId);
                intent.putExtra("com.atlassian.fileviewerlibrary.internal.action", 3);
                sendBroadcast(intent);
            } else {
                NotificationUtils.getSnackBar(rootView, getString(R.string.no_network), getString(R.string.retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadOriginal();
                            }
                        }, null).show();
            }
        }
    }

    private void shareFile() {
        if (getDocument().convertedFileExists()) {
            String[] items = getItemArray(getString(R.string.action_share));
            DialogUtils.listDialog(this,
                    items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case ORIGINAL_FILE:
                                    shareOriginal();
                                    break;
                                case CONVERTED_FILE:
                                    // Both share paths build the event with false; the broadcast
                                    // flag is true here and false for the original file.
                                    final FileViewerAnalyticsEvent event = AnalyticsFactory.shareEvent(getDocument(), false);
                                    IntentUtils.sendAnalyticsBroadcast(BaseActivity.this, instanceId, event, true);
                                    IntentUtils.shareConvertedFile(BaseActivity.this, getDocument());
                                    break;
                            }
                        }
                    }).show();
        } else {
            shareOriginal();
        }
    }

    /**
     * The order of checks decides the result: a local file is shared as a file, an external URI as
     * plain text, and only when neither exists is a download requested.
     */
    private void shareOriginal() {
        if (getDocument().fileExists()) {
            final FileViewerAnalyticsEvent event = AnalyticsFactory.shareEvent(getDocument(), false);
            IntentUtils.sendAnalyticsBroadcast(this, instanceId, event, false);
            IntentUtils.shareOriginalFile(this, getDocument());
        } else if (getDocument().getExternalUri() != null) {
            IntentUtils.shareText(this, getDocument().getExternalUri().toString());
        } else {
            if (NetworkUtils.connectedToInternet(this)) {
                // Download first; progress comes back through progressReceiver
                final Intent intent = new Intent();
                intent.setAction("com.atlassian.fileviewerlibrary.internal.broadcast");
                intent.putExtra("com.atlassian.fileviewerlibrary.instanceid", instanceId);
                intent.putExtra("com.atlassian.fileviewerlibrary.internal.action", 2);
                intent.putExtra(PROGRESS_RECEIVER, progressReceiver);
                sendBroadcast(intent);
            } else {
                NotificationUtils.getSnackBar(rootView, getString(R.string.no_network), getString(R.string.retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareOriginal();
                            }
                        }, null).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is passed to Consent so that the PermissionRequest callbacks in
        // askForPermissionIfNecessary are called.
        Consent.handle(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause(){
        // broadcastReceiver is unregistered only here, on each pause.
        if(this.broadcastReceiver != null) {
            this.broadcastReceiver.unregister(this);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.file_viewer_actions, menu);
        return true;
    }

    protected void hideActionBarIcons(){
        menuItemsHidden = true;
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which applies the new flag
        // to every item.
        invalidateOptionsMenu();
    }

    protected void showActionBarIcons(){
        menuItemsHidden = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menuItemsHidden) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            // Copy link needs a URL. Download needs an http or https URL, a converted file or a
            // local file. Share accepts the same sources or an external URI. For example, a
            // document with only an external URI shows share but hides download and copy link.
            final Uri url = document.getUrl();
            menu.findItem(R.id.action_copy_link).setVisible(url != null);
            final boolean downloadable = (url != null && DOWNLOADABLE_SCHEMAS.contains(url.getScheme())) ||
                    document.convertedFileExists() ||
                    document.fileExists();
            menu.findItem(R.id.action_download).setVisible(downloadable);

            final boolean shareable = (url != null && DOWNLOADABLE_SCHEMAS.contains(url.getScheme())) ||
                    document.convertedFileExists() ||
                    document.fileExists() ||
                    document.getExternalUri() != null;
            menu.findItem(R.id.action_share).setVisible(shareable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy () {
        progressReceiver = null;
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish, including the up button and ImageViewer's load failure, sends a close
        // event before the activity ends.
        final FileViewerAnalyticsEvent event = AnalyticsFactory.closeEvent(document);
        IntentUtils.sendAnalyticsBroadcast(this, instanceId, event, true);
        super.finish();
    }

    /**
     * Result codes that progressReceiver switches on; any value not listed is ignored there.
     */
    public interface ProgressResult {
        int PROGRESS_RESULT_ERROR = 0;
        int PROGRESS_RESULT_PREPARED = 1;
        int PROGRESS_RESULT_PROGRESS = 2;
        int PROGRESS_RESULT_DONE = 3;
    }
}
