/*
 * Coordinates showing one document by choosing how to present it and launching the matching
 * viewer. start() registers a broadcast receiver keyed to a random instance id and, if needed,
 * asks the URL listener for a URL. presentFile() then picks one path: conversion through the
 * conversion listener, a local or converted file, a direct remote launch, a Glide image download,
 * or an OkHttp download, with snackbars as the fallback. Screens launched with the instance id
 * report back by broadcast, and the receiver handles DownloadManager downloads, download progress,
 * analytics, errors and permission results. The document, progressDialog and receiver are shared
 * across these steps, and unregister() only works after start() has created the receiver.
 */
package com.atlassian.fileviewerlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.activity.BaseActivity;
import com.atlassian.fileviewerlibrary.analytics.AnalyticsFactory;
import com.atlassian.fileviewerlibrary.analytics.FileViewerAnalyticsEvent;
import com.atlassian.fileviewerlibrary.analytics.FileViewerAnalyticsListener;
import com.atlassian.fileviewerlibrary.converter.DownloaderListener;
import com.atlassian.fileviewerlibrary.converter.util.ConverterUtils;
import com.atlassian.fileviewerlibrary.factories.DownloadManagerRequestFactory;
import com.atlassian.fileviewerlibrary.factories.OkHttpFactory;
import com.atlassian.fileviewerlibrary.glide.GlideDownloadListener;
import com.atlassian.fileviewerlibrary.glide.GlideFileTarget;
import com.atlassian.fileviewerlibrary.model.MimeType;
import com.atlassian.fileviewerlibrary.receiver.InternalReceiver;
import com.atlassian.fileviewerlibrary.util.Assert;
import com.atlassian.fileviewerlibrary.util.DialogUtils;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.atlassian.fileviewerlibrary.util.IntentUtils;
import com.atlassian.fileviewerlibrary.util.NetworkUtils;
import com.atlassian.fileviewerlibrary.util.NotificationUtils;
import com.atlassian.fileviewerlibrary.util.SystemUtils;
import com.atlassian.fileviewerlibrary.util.UUIDUtils;
import com.atlassian.fileviewerlibrary.view.FileViewerProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.exceptions.PSPDFInitializationFailedException;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

/**
 * Passes itself into the dialog helpers and the conversion listener, so those collaborators can
 * call back into this instance.
 */
public class FileViewer implements BaseActivity.ProgressResult {

    private static final String TAG = FileViewer.class.getSimpleName();

    /**
     * Extra key that every incoming broadcast must carry. The receiver ignores intents whose value
     * differs from instanceId, so several viewers can run at once without acting on each other's
     * requests.
     */
    public static final String EXTRA_INSTANCE_ID = "com.atlassian.fileviewerlibrary.instanceid";

    /**
     * Mutated during the flow through setUrl and setConvertedFile, so later steps and later
     * start() calls see what earlier steps produced.
     */
    private FileViewerDocument document;

    /**
     * Replaced by each start() call through initReceivers; unregister() acts only on the latest
     * one.
     */
    private InternalReceiver internalReceiver;
    private FileViewerConversionListener conversionListener;
    private FileViewerListener fileViewerListener;
    private FileViewerUrlListener urlListener;
    private FileViewerAnalyticsListener analyticsListener;

    /**
     * Generated once in the constructor and never changed, so a retry that calls start() again
     * keeps the same id as the activities already launched.
     */
    private String instanceId;
    private Context context;
    /**
     * Held weakly so this object does not keep the view alive; once the view is collected,
     * getView() returns null and snackbar paths are skipped.
     */
    private WeakReference<View> parentView;
    private OkHttpClient okHttpClient;
    private String cookie;
    /**
     * Shared by the URL wait in start() and the image download; downloadAndProceed uses its own
     * local dialog instead.
     */
    private FileViewerProgressDialog progressDialog;
    private String psPDFKitLicenseKey;

    /**
     * The Builder has already asserted that context, view and document are non-null; every other
     * setting may be null here.
     */
    private FileViewer(Builder builder) {
        this.context = builder.context;
        this.parentView = new WeakReference<>(builder.parentView);
        this.document = builder.document;
        this.psPDFKitLicenseKey = builder.PSPDFKitLicenseKey;
        this.conversionListener = builder.conversionListener;
        this.fileViewerListener = builder.fileViewerListener;
        this.urlListener = builder.urlListener;

        if (builder.okHttpClient != null) {
            this.okHttpClient = builder.okHttpClient;
        } else {
            // With no client set on the Builder, the factory supplies one, so okHttpClient is
            // never null after construction.
            this.okHttpClient = OkHttpFactory.getOkHttpClient();
        }

        this.instanceId = UUIDUtils.getRandomUuid();
        this.analyticsListener = builder.analyticsListener;
        this.cookie = builder.cookie;
    }

    /**
     * Entry point of lifecycle. Presents the document, first asking the
     * {@link FileViewerUrlListener} for a URL when neither a URL nor a local
     * file is available.
     */
    public void start() {
        Sawyer.d(TAG, "Starting FileViewer Instance: %s", instanceId);
        initReceivers();

        // A document with no URL, no local file and no converted file must get a URL from the
        // listener first; if any of the three is present, presentation starts immediately.
        if (getDocument().getUrl() == null && !getDocument().fileExists() && !getDocument().convertedFileExists()) {
            // The dialog is not cancelable (false), so it stays up until the listener invokes
            // done().
            progressDialog = DialogUtils.indeterminateDialog(getUiContext(), this, false, null);
            DialogUtils.setMessage(progressDialog, getString(R.string.preparing_document));
            DialogUtils.showDialog(progressDialog);
            urlListener.onUrlRequired(getDocument(),
                    new FileViewerUrlListenerCallbacks() {
                        @Override
                        public void done(@Nullable Error error, @Nullable Uri uri) {
                            DialogUtils.hideDialog(progressDialog);
                            // On error the dialog is already hidden, the receiver registered above
                            // is dropped and VIEW_ERROR is reported.
                            if (error != null) {
                                unregister();
                                if (fileViewerListener != null) {
                                    fileViewerListener.onViewerError(FileViewerError.VIEW_ERROR);
                                }
                                return;
                            }
                            Assert.notNull(uri, "Uri can't be null");
                            // Storing the URL on the document means a later start(), such as a
                            // retry, skips the listener.
                            getDocument().setUrl(uri);
                            presentFile();
                        }
                    });
        } else {
            presentFile();
        }
    }

    /**
     * Retry reruns start(), which registers a fresh receiver; callers unregister before showing
     * this.
     */
    private void noNetworkSnackBar() {
        if (getView() != null) {
            NotificationUtils.getSnackBar(getView(), getString(R.string.no_network), getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            start();
                        }
                    }, null).show();
        }
    }

    /**
     * Unsupported types go to conversion or to snackbars. Otherwise the order of preference is
     * local original, then converted file, then remote viewing, then a download followed by
     * presentation. Each offline branch drops the receiver and offers a retry.
     */
    private void presentFile() {
        MimeType.DocumentType documentType = MimeType.getDocumentType(context, getDocument());
        // The conversion branch is skipped once a converted file exists, so a converted document
        // goes to the else branch and is presented from its converted copy.
        if (documentType == MimeType.DocumentType.UNSUPPORTED && !getDocument().convertedFileExists()) {
            // Conversion needs both a listener and a convertible type; without either, only the
            // snackbars remain.
            if (conversionListener != null && ConverterUtils.isConvertable(context, getDocument())) {
                boolean conversionStarted = conversionListener.onConversionRequired(getDocument(), this, new FileViewerConversionListenerCallbacks() {
                    @Override
                    public void conversionDone(File convertedFile) {
                        getDocument().setConvertedFile(convertedFile);
                        presentConvertedFile();
                    }

                    @Override
                    public void conversionFailed(FileViewerError error) {
                        if (fileViewerListener != null) {
                            fileViewerListener.onViewerError(error);
                        }
                    }
                });

                // A false return means no callback will arrive, so VIEW_UNCONVERTED_ERROR is
                // reported at once instead of leaving the caller waiting.
                if (!conversionStarted && fileViewerListener != null) {
                    fileViewerListener.onViewerError(FileViewerError.VIEW_UNCONVERTED_ERROR);
                }
            } else {
                showSnackBars();
            }
        } else {
            if (getDocument().fileExists()) {
                presentOriginal();
            } else if (getDocument().convertedFileExists()) {
                presentConvertedFile();
            }
            else if (MimeType.isViewableFromRemote(documentType)) {
                if (NetworkUtils.connectedToInternet(context)) {
                    if (documentType == MimeType.DocumentType.IMAGE) {
                        downloadImageToFile(getDocument().getUrl());
                    } else {
                        presentOriginal();
                    }
                } else {
                    unregister();
                    noNetworkSnackBar();
                }
            } else {
                // Types that cannot be viewed remotely are fully downloaded with OkHttp, and
                // action 1 makes downloadAndProceed present the original afterwards.
                if (NetworkUtils.connectedToInternet(context)) {
                    // 1: present the original once downloaded
                    downloadAndProceed(1);
                } else {
                    unregister();
                    noNetworkSnackBar();
                }
            }
        }
    }

    /**
     * Yields the view or null when the weak reference has been cleared.
     */
    private View getView() {
        return parentView.get() != null ? parentView.get() : null;
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Shows a Snackbar (Depending on if external apps are available)
     */
    private void showSnackBars() {
        // The count of external apps goes into the not-viewable analytics event before any UI is
        // chosen, including when no view is left.
        int externalApps = SystemUtils.getExternalAppCount(context, getDocument());
        FileViewerAnalyticsEvent event = AnalyticsFactory.notViewableEvent(getDocument(), externalApps);
        sendAnalyticsEvent(event);

        View parentView = getView();
        if (parentView != null) {
            Snackbar snackbar;
            // A local file offers opening in another app, a remote file without a filename only
            // says it cannot be viewed, and a remote file with a filename offers a download. The
            // download case keeps the receiver registered, because the permission result comes
            // back as a broadcast.
            if (getDocument().isLocalFile()) {
                snackbar = snackbarForOpening(parentView);
            } else if (getDocument().getFilename() == null) {
                snackbar = NotificationUtils.getSnackBar(parentView, getString(R.string.cant_view));
                unregister();
            } else {
                snackbar = snackbarForDownload(parentView);
            }
            snackbar.show();
        } else {
            // With no view left nothing can be shown, so the broadcast flow ends here.
            unregister();
        }
    }

    @NonNull
    private Snackbar snackbarForOpening(View parentView) {
        // Opening in an external app needs no broadcasts, so the receiver is released before the
        // snackbar appears.
        unregister();
        return NotificationUtils.getSnackBar(parentView, getString(R.string.offer_open),
                getString(R.string.open), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counted again on click, so the choice uses the apps present at that
                        // moment rather than when the snackbar was built.
                        int externalApps = SystemUtils.getExternalAppCount(context, getDocument());
                        if (externalApps > 0) {
                            IntentUtils.openExternalApp(context, getDocument());
                        } else {
                            NotificationUtils.showToast(context, R.string.cant_open_file);
                        }
                    }
                }, null);
    }

    @NonNull
    private Snackbar snackbarForDownload(View parentView) {
        return NotificationUtils.getSnackBar(parentView, getString(R.string.offer_download),
                getString(R.string.action_download), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without write permission, a permission screen is launched with this
                        // instance id and request code 1. Its answer arrives as broadcast action
                        // 5, which initReceivers handles.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 1: request code for the download permission
                            IntentUtils.launchPermissionActivity(context, getInstanceId(), 1, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.write_permission_description);
                        } else {
                            downloadDocumentWithDownloadManager();
                            unregister();
                        }
                    }
                }, new Snackbar.Callback() {
                    // Dismissing the download offer ends this viewer's flow, so the receiver is
                    // released.
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        unregister();
                        super.onDismissed(snackbar, event);
                    }
                });
    }

    /**
     * Shown when the storage permission is denied; the action opens this app's system settings so
     * the user can grant it there.
     */
    private void snackbarForSettings(View parentView) {
        Snackbar snackbar = NotificationUtils.getSnackBar(parentView, getString(R.string.write_permission_missing),
                getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentUtils.openApplicationSettings(context);
                    }
                }, null);
        snackbar.show();
    }

    /**
     * Unregisters the Receiver from the context.
     * Not doing so, could lead to a leak regarding the intent.
     *
     * Note the restriction is if and only if {@link FileViewer#start()} was called
     * at least once before!
     */
    public void unregister() {
        // Unregistering twice raises IllegalArgumentException; swallowing it lets the many call
        // sites (callbacks, snackbars, the unregister-after-action flag) call this repeatedly.
        try {
            internalReceiver.unregister(context);
        } catch (IllegalArgumentException e) {
            Sawyer.d(TAG, "Receiver already unregistered");
        }
    }

    private void initReceivers() {
        // The anonymous receiver captures FileViewer.this, so each matching broadcast runs against
        // this instance's document, listeners and client.
        internalReceiver = new InternalReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both the id and the action extras are required. A missing action int reads as
                // -1, which matches no case, though the unregister-after-action flag below is
                // still honoured.
                if (intent.hasExtra(EXTRA_INSTANCE_ID) && intent.hasExtra("com.atlassian.fileviewerlibrary.internal.action")) {

                    Bundle extras = intent.getExtras();
                    String fileViewerId = extras.getString(EXTRA_INSTANCE_ID);
                    int action = extras.getInt("com.atlassian.fileviewerlibrary.internal.action", -1);

                    // Broadcasts addressed to other viewer instances are dropped here.
                    if (fileViewerId != null && getInstanceId().equals(fileViewerId)) {
                        switch (action) {
                            case 0: // unregister
                                FileViewer.this.unregister();
                                break;
                            case 3: // download with the DownloadManager
                                downloadDocumentWithDownloadManager();
                                break;
                            case 2: // download and share the original file
                                // The ResultReceiver may be absent; downloadAndShareOriginalFile
                                // checks for null before each send.
                                ResultReceiver receiver = extras.getParcelable(
                                        "com.atlassian.fileviewerlibrary.progressreceiver");
                                downloadAndShareOriginalFile(receiver);
                                break;
                            case 4: // forward an analytics event
                                if (intent.hasExtra("com.atlassian.fileviewerlibrary.internal.analytics_data")) {
                                    FileViewerAnalyticsEvent event = extras.getParcelable("com.atlassian.fileviewerlibrary.internal.analytics_data");
                                    sendAnalyticsEvent(event);
                                }
                                break;
                            case 6: // cancel running OkHttp calls
                                cancelOkHttp();
                                break;
                            case 7: // forward a viewer error
                                if (intent.hasExtra("com.atlassian.fileviewerlibrary.internal.fileviewer_message") && fileViewerListener != null) {
                                    FileViewerError fileViewerError = (FileViewerError) intent.getSerializableExtra("com.atlassian.fileviewerlibrary.internal.fileviewer_message");
                                    fileViewerListener.onViewerError(fileViewerError);
                                }
                                break;
                            case 5: // permission result
                                if (intent.hasExtra("com.atlassian.fileviewerlibrary.permission.requestid") && intent.hasExtra(("com.atlassian.fileviewerlibrary.permission.given"))) {
                                    int requestCode = extras.getInt("com.atlassian.fileviewerlibrary.permission.requestid");
                                    // Only request code 1, used by snackbarForDownload, is
                                    // handled. Granted starts the DownloadManager download; denied
                                    // points the user to settings if a view remains.
                                    if (requestCode == 1) {
                                        boolean accepted = extras.getBoolean("com.atlassian.fileviewerlibrary.permission.given");
                                        if (accepted) {
                                            downloadDocumentWithDownloadManager();
                                        } else {
                                            View parentView = getView();
                                            if (parentView != null) {
                                                snackbarForSettings(parentView);
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                        // Checked after every action, known or not; when the flag is true the
                        // receiver is released once the action has run.
                        if (intent.hasExtra("com.atlassian.fileviewerlibrary.internal.unregister_after_action")) {
                            boolean remove = extras.getBoolean("com.atlassian.fileviewerlibrary.internal.unregister_after_action", false);
                            if (remove) {
                                FileViewer.this.unregister();
                            }
                        }
                    }
                }
            }
        };
        // All broadcasts share this single action string and are told apart only by their extras.
        internalReceiver.register(context, new IntentFilter("com.atlassian.fileviewerlibrary.internal.broadcast"));
    }

    private void cancelOkHttp() {
        // Cancels every queued and running call on this client's dispatcher. For
        // downloadAndProceed this surfaces as onDownloadError, which the wasCancelled check then
        // suppresses.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Relays download state to the ResultReceiver as result codes: 1 when prepared, 2 with the
     * progress int in a bundle, 3 on completion and 0 on error. The file itself is not sent.
     */
    private void downloadAndShareOriginalFile(final ResultReceiver receiver) {
        getDocument().downloadOriginal(okHttpClient, new DownloaderListener() {
            @Override
            public void onDownloadPrepared() {
                if (receiver != null) receiver.send(1, null);
            }

            @Override
            public void onDownloadProgress(int progress) {
                if (receiver != null) {
                    Bundle progressBundle = new Bundle();
                    progressBundle.putInt("com.atlassian.fileviewerlibrary.progressreceiver.progress", progress);
                    receiver.send(2, progressBundle);
                }
            }

            @Override
            public void onDownloadCompleted(File downloadedFile) {
                if (receiver != null) receiver.send(3, null);
            }

            @Override
            public void onDownloadError(FileViewerError downloadError) {
                if (receiver != null) receiver.send(0, null);

            }
        });
    }

    /**
     * Example: a document whose conversion result extension is ".pdf" while PSPDFKit cannot be
     * used skips the download and shows snackbars, since the file could not be displayed anyway.
     */
    private void downloadAndProceed(final int action) {
        String convertedExtension = ConverterUtils.getConversionResultingExtension(getDocument().getMimeType());

        // getConversionResultingExtension must return non-null here, because equals is called on
        // its result.
        if (convertedExtension.equals(".pdf") && !shouldLaunchPSPDFKit()) {
            showSnackBars();
        } else {
            // The "loading" analytics event is sent before the download begins.
            FileViewerAnalyticsEvent event = AnalyticsFactory.showEvent(getDocument(), "loading");
            sendAnalyticsEvent(event);

            // The dialog is determinate and cancelable. Cancelling aborts the OkHttp calls, and
            // the error that follows is not reported because wasCancelled() is true.
            final FileViewerProgressDialog progressDialog = DialogUtils.determinateDialog(getUiContext(), FileViewer.this, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            cancelOkHttp();
                        }
                    });

            getDocument().downloadOriginal(okHttpClient, new DownloaderListener() {
                @Override
                public void onDownloadPrepared() {
                    // The dialog appears only once the download is prepared, not when it is
                    // requested.
                    DialogUtils.showDialog(progressDialog);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    DialogUtils.setProgress(progressDialog, progress);
                }

                @Override
                public void onDownloadCompleted(File downloadedFile) {
                    DialogUtils.hideDialog(progressDialog);
                    // Only action 1 is defined; any other value just hides the dialog and stops.
                    switch (action) {
                        case 1:
                            presentOriginal();
                            break;
                    }
                }

                @Override
                public void onDownloadError(FileViewerError downloadError) {
                    DialogUtils.hideDialog(progressDialog);
                    if (!progressDialog.wasCancelled() && fileViewerListener != null) {
                        fileViewerListener.onViewerError(downloadError);
                    }
                }
            });
        }
    }

    /**
     * Public so other code holding this instance can report events. A null listener or a null
     * event, such as a missing parcelable in broadcast action 4, is ignored.
     */
    public void sendAnalyticsEvent(FileViewerAnalyticsEvent event) {
        if (analyticsListener != null && event != null) {
            analyticsListener.onFileViewerAnalyticsEvent(event);
        }
    }

    /**
     * If a local original exists, it is copied into Downloads. Otherwise, when online, a request
     * built with the cookie is enqueued with the system DownloadManager. When offline and a view
     * exists, a retry snackbar calls this method again; with no view nothing happens.
     */
    private void downloadDocumentWithDownloadManager() {
        if (getDocument().fileExists()) {
            FileUtils.copyOriginalFileToDownloads(context, getDocument());
        } else if (NetworkUtils.connectedToInternet(context)) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(DownloadManagerRequestFactory.getRequest(getDocument(), cookie));
        } else if (getView() != null) {

            NotificationUtils.getSnackBar(getView(), getString(R.string.no_network), getString(R.string.retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadDocumentWithDownloadManager();
                        }
                    }, null).show();
        }
    }

    /**
     * The Glide target is built around the document's file, and its callbacks close the shared
     * dialog, then report VIEW_ERROR or present the original.
     */
    private void downloadImageToFile(final Uri url) {

        final SimpleTarget<File> target = new GlideFileTarget(new GlideDownloadListener() {
            @Override
            public void onDownloadFailed(Exception e) {
                DialogUtils.hideDialog(progressDialog);
                if (fileViewerListener != null) {
                    fileViewerListener.onViewerError(FileViewerError.VIEW_ERROR);
                }
                Sawyer.e(TAG, "Image Download failed");
            }

            @Override
            public void onDownloadSuccess(File image) {
                DialogUtils.hideDialog(progressDialog);
                presentOriginal();
            }
        }, getDocument().getFile());

        // The target is created before the dialog so that cancelling the dialog can clear that
        // exact Glide request.
        progressDialog = DialogUtils.indeterminateDialog(getUiContext(), FileViewer.this, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Glide.clear(target);
                    }
                }, false);

        DialogUtils.setMessage(progressDialog, getString(R.string.loading));
        DialogUtils.showDialog(progressDialog);

        // downloadOnly hands the fetched file to the target rather than decoding it into a view.
        Glide.with(context)
                .load(url)
                .downloadOnly(target);
    }


    /**
     * Tags the launched viewer activities and the broadcasts they send back to this instance.
     */
    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Typed from the document itself, unlike presentConvertedFile.
     */
    private void presentOriginal() {
        MimeType.DocumentType documentType = MimeType.getDocumentType(context, getDocument());
        presentFile(documentType);
    }

    private void presentConvertedFile() {
        // The converted file is typed by its own file name, so its new extension decides the
        // viewer rather than the original mime type.
        String mimeType = MimeType.getMimeType(context, getDocument().getConvertedFile().getName());
        MimeType.DocumentType documentType = MimeType.getDocumentType(context, mimeType);
        presentFile(documentType);
    }

    /**
     * A DOCUMENT falls through to default when PSPDFKit cannot be used, ending in snackbars. Audio
     * and video launches also receive the cookie.
     */
    private void presentFile(MimeType.DocumentType documentType) {
        switch (documentType) {
            case IMAGE:
                IntentUtils.launchImageViewer(context, getDocument(), getInstanceId());
                break;
            case AUDIO:
                IntentUtils.launchAudioPlayer(context, getDocument(), getInstanceId(), cookie);
                break;
            case VIDEO:
                IntentUtils.launchVideoPlayer(context, getDocument(), getInstanceId(), cookie);
                break;
            case DOCUMENT:
                if (shouldLaunchPSPDFKit()) {
                    IntentUtils.launchPDFViewer(context, getDocument(), getInstanceId(), psPDFKitLicenseKey);
                    break;
                }
            default:
                showSnackBars();
                break;
        }
    }

    /**
     * Prefers an Activity context; otherwise it uses the view's context. If neither is available
     * the result is null, and the dialog helpers receive that null.
     */
    private Context getUiContext() {
        Context uiContext = null;
        if (context instanceof Activity) {
            Sawyer.d(TAG, "Returning Acvtivity context");
            uiContext = context;
        } else if (getView() != null) {
            Sawyer.d(TAG, "Returning UI Context");
            uiContext = getView().getContext();
        }
        return uiContext;
    }

    /**
     * True only when the PSPDFKit class is on the classpath, initialize() succeeds with the stored
     * key, and that key is non-null. It is evaluated again at every call site.
     */
    private boolean shouldLaunchPSPDFKit() {
        try {
            Class.forName("com.pspdfkit.PSPDFKit");
        } catch (ClassNotFoundException e) {
            Sawyer.e(TAG, "PSPDFKit dependency missing");
            return false;
        }

        try {
            PSPDFKit.initialize(context, psPDFKitLicenseKey);
        } catch (PSPDFInitializationFailedException e) {
            Sawyer.e(TAG, "Current device is not compatible with PSPDFKit!");
            return false;
        } catch (PSPDFInvalidLicenseException e) {
            Sawyer.e(TAG, "Invalid PSPDFKit! License");
            return false;
        }

        return psPDFKitLicenseKey != null;
    }

    public FileViewerDocument getDocument() {
        return document;
    }

    /**
     * Builder for the {@link FileViewer}
     */
    public static class Builder {

        private Context context;
        private View parentView;
        private FileViewerDocument document;

        private FileViewerConversionListener conversionListener;
        private FileViewerListener fileViewerListener;
        private FileViewerUrlListener urlListener;
        private FileViewerAnalyticsListener analyticsListener;

        private String PSPDFKitLicenseKey;
        private String cookie;
        private OkHttpClient okHttpClient;

        /**
         * Context, parent view and document are mandatory and asserted non-null; every other
         * setting stays null unless set.
         */
        public Builder(Context context, View parentView, FileViewerDocument document) {
            Assert.notNull(context, "A Context is mandatory to construct FileViewer.");
            Assert.notNull(parentView, "A ParentView is mandatory to construct FileViewer.");
            Assert.notNull(document, "A Document is mandatory to construct FileViewer.");

            this.context = context;
            this.parentView = parentView;
            this.document = document;
        }

        /**
         * Without a key, shouldLaunchPSPDFKit() is false, so PDF documents and PDF-producing
         * conversions fall back to snackbars.
         */
        public Builder setPSPDFKitLicenseKey(String PSPDFKitLicenseKey) {
            this.PSPDFKitLicenseKey = PSPDFKitLicenseKey;
            return this;
        }

        /**
         * Without this listener, unsupported documents skip conversion and go straight to
         * snackbars.
         */
        public Builder setConversionListener(FileViewerConversionListener conversionListener) {
            this.conversionListener = conversionListener;
            return this;
        }

        public Builder setFileViewerListener(FileViewerListener fileViewerListener) {
            this.fileViewerListener = fileViewerListener;
            return this;
        }

        /**
         * Consulted by start() when the document has no URL and neither a local nor a converted
         * file.
         */
        public Builder setUrlListener(FileViewerUrlListener urlListener) {
            this.urlListener = urlListener;
            return this;
        }

        /**
         * Optional; the constructor falls back to OkHttpFactory's client when this is not set.
         */
        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        /**
         * Sent with DownloadManager requests and handed to the audio and video players.
         */
        public Builder setCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }


        public Builder setAnalyticsListener(FileViewerAnalyticsListener listener) {
            this.analyticsListener = listener;
            return this;
        }

        /**
         * Each call creates a separate viewer with its own random instance id.
         */
        public FileViewer build() {
            return new FileViewer(this);
        }


    }


}
