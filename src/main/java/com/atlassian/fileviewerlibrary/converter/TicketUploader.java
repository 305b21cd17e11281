/*
 * Drives a document through the remote conversion service and downloads the result. execute shows
 * a progress dialog and fetches a ticket. A document with a URL has that URL PUT to the ticket and
 * HEAD-polled until the status is no longer 202; otherwise the raw file goes up through
 * ChunkUploader. Both paths then poll the ticket's JSON metadata every two seconds until
 * processing succeeds, map media_type to a file name and download that file into the document's
 * converted file. The cancelled flag, ticketUri and client are shared by every callback, and
 * cancel stops new steps and all calls on the client.
 */
package com.atlassian.fileviewerlibrary.converter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.converter.util.ConverterUtils;
import com.atlassian.fileviewerlibrary.factories.OkHttpFactory;
import com.atlassian.fileviewerlibrary.util.DialogUtils;
import com.atlassian.fileviewerlibrary.util.UUIDUtils;
import com.atlassian.fileviewerlibrary.view.FileViewerProgressDialog;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a document to the conversion service and downloads
 * the converted file once processing has finished.
 */
public class TicketUploader implements Constants.DownloadableFilenames {
    private static final String TAG = TicketUploader.class.getSimpleName();
    /**
     * Milliseconds slept between metadata requests while processing_status is "pending".
     */
    private static final int METADATA_POLL_INTERVAL = 2000;

    // public variables
    public boolean isUnderTest = false;
    // private variables
    private String storedUuid;
    /**
     * Set by cancel and never cleared. Polling, metadata requests, the download start and success
     * delivery all check it before going on.
     */
    private boolean cancelled;
    /**
     * Used to run getFile on the main thread once metadata polling succeeds.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private FileViewer fileViewer;
    private FileViewerDocument document;
    private FileViewerProgressDialog progressDialog;
    private OkHttpClient okHttpClient;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set in execute from TicketFetcher's result. Every later request URL is the endpoint plus
     * this value, so it must be set before pollToCheck, getFileMetadata or getFile run.
     */
    private String ticketUri;
    private String requestTag; // a UUID attached to the current request
    private TicketUploaderListener conversionCompletedListener;
    /**
     * Metadata callbacks arrive on an OkHttp thread. Success is handed to getFile on the main
     * thread, while failure reaches the listener directly on the calling thread.
     */
    private GetFileMetadataListener getFileMetadataListener =  new GetFileMetadataListener() {
        @Override
        public void OnGetFileMetadataSucceeded(final String mediaTypeString) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getFile(mediaTypeString);
                }
            });
        }

        @Override
        public void OnGetFileMetadataFailed(FileViewerError fileViewerError) {
            if (conversionCompletedListener != null) {
                conversionCompletedListener.onConversionError(fileViewerError);
            }
        }
    };

    /**
     * Receives what pollToCheck passes on. A 200 while not cancelled starts metadata polling, and
     * a 415 shows the unsupported alert and cancels; any other status ends the flow here.
     */
    private Callback pollToCheckCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            handleFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.code() == 200 && !cancelled) {
                Sawyer.d(TAG, "process status OK");
                getFileMetadata(getFileMetadataListener);
            } else if (response.code() == 415) {
                Sawyer.d(TAG, "process status Unsupported");
                publishProgress(getResourceString(R.string.convert_error_unsupported), -1, 0);
                cancel();
            }
        }
    };

    /**
     * Handles the PUT of a remote URL. A 2xx or 3xx status starts HEAD polling; anything else
     * calls onFailure with a null exception, which handleFailure turns into CONVERT_ERROR for the
     * listener plus cancel.
     */
    private Callback putRemoteFileCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            handleFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Closing first is fine because only the status code is read afterwards.
            response.close();
            if (response.code() >= 200 && response.code() < 400) {

                pollToCheck(pollToCheckCallback);

            } else {
                onFailure(call, null);
            }
        }
    };


    /**
     * Outcome of metadata polling: the converted file name to download, or an error.
     */
    private interface GetFileMetadataListener {
        void OnGetFileMetadataSucceeded(String mediaTypeString);
        void OnGetFileMetadataFailed(FileViewerError error);
    }

    /**
     * Reads the stored id once; RequestChef uses it to authorize every request. No network work
     * starts until execute.
     */
    public TicketUploader(Context context,
                          FileViewer fileViewer,
                          FileViewerDocument document,
                          TicketUploaderListener listener) {
        this.document = document;
        this.fileViewer = fileViewer;
        this.context = context;
        this.conversionCompletedListener = listener;
        this.requestTag = UUIDUtils.getRandomUuid();
        this.storedUuid = UUIDUtils.getStoredUuid(context);
    }

    /**
     * Does nothing when isUnderTest, which leaves progressDialog and dialogBuilder null;
     * publishProgress checks for that. URL documents get an indeterminate dialog and raw uploads a
     * determinate one, whose max is set later from the final file size. Cancelling the dialog
     * calls cancel.
     */
    private void showProgress() {
        if(!isUnderTest) {
            // setup listeners
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            };

            if (document.getUrl() != null) {
                progressDialog = DialogUtils.indeterminateDialog(context, fileViewer, true, cancelListener);
            } else {
                progressDialog = DialogUtils.determinateDialog(context, fileViewer, true, cancelListener);
            }

            progressDialog.show();

            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.note);
            dialogBuilder.setMessage("");
        }
    }

    /**
     * Sends the document's URL and file name as a multipart form to the ticket. It requires
     * document.getUrl() to be non-null, which execute checks before calling.
     */
    private void putRemoteFile(String ticketUrl, Callback cb) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("url", document.getUrl().toString())
                .addFormDataPart("filename", document.getFilename()).build();
        Request request = new RequestChef(storedUuid).getRequestBuilder(Constants.getEndpoint() + ticketUrl)
                .put(body)
                .tag(requestTag)
                .build();
        getHttpClient().newCall(request).enqueue(cb);
    }

    private String getResourceString(Integer id) {
        return context.getResources().getString(id);
    }

    /**
     * Starts the upload / ticket request
     */
    public void execute(){

        // Shows a dialog on the calling thread, so execute is expected to run on the main thread.
        showProgress();


        // generate a ticket
        TicketFetcher tf = new TicketFetcher(getHttpClient(), Constants.getEndpoint(), storedUuid);
        tf.fetchTicketId(new TicketFetcherListener() {
            @Override
            public void onCompletion(String ticketUri) {
                // A null ticket means the fetch failed or did not return 201. The user sees a
                // connection-error alert and the run is cancelled; the listener gets no callback
                // on this path.
                if (ticketUri == null) {
                    publishProgress(getResourceString(R.string.convert_connection_error), -1, 0);
                    cancel();
                } else {
                    TicketUploader.this.ticketUri = ticketUri;
                    // path through for api call http
                    if (document.getUrl() != null) {
                        putRemoteFile(ticketUri, putRemoteFileCallback);
                    } else {
                        // path through for raw file upload
                        ChunkUploader cl = new ChunkUploader(context, storedUuid,
                                okHttpClient, new ChunkUploaderListener() {
                            @Override
                            public void onFinalFileSizeDetermined(int filesize) {
                                // set the progressbar to 2 * filesize bytes
                                if (progressDialog != null) {
                                    progressDialog.setMax(filesize * 2);
                                }
                            }

                            @Override
                            public void onChunksUploadProgress(int currentProgress) {
                                publishProgress(getResourceString(R.string.loading), 0, currentProgress);
                            }

                            @Override
                            public void onChunksUploaded(List<String> offsets) {
                                // The chunk path skips HEAD polling and goes straight to metadata
                                // polling; the offsets are not used here.
                                getFileMetadata(getFileMetadataListener);
                            }

                            @Override
                            public void onChunkUploadFailed(boolean shouldCancelUpload, String errorMessage) {
                                // A failure ends the upload: the alert replaces the dialog,
                                // requests are cancelled and the listener is told. A user cancel
                                // ends quietly.
                                if (!cancelled) {
                                    // Shows the connection-error alert in place of the progress
                                    // dialog.
                                    publishProgress(getResourceString(R.string.convert_connection_error), -1, 0);
                                    cancel();
                                    dispatchErrorCompletion(FileViewerError.CONVERT_ERROR);
                                }
                            }
                        });

                        cl.uploadChunks(document, ticketUri);
                    }

                }

            }
        });
    }

    /**
     * Marks the upload as cancelled and stops all running requests.
     */
    private void cancel() {
        // cancelAll stops every queued and running call on this client's dispatcher, not only
        // calls tagged with requestTag. The null guard covers a cancel before any client was
        // created.
        cancelled = true;
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Update the UI in the progress dialog
     */
    private void publishProgress(final String message, final int status, final int progress){
        // status selects the update. -1 replaces the progress dialog with an alert showing
        // message, 1 makes the dialog indeterminate, 2 switches URL documents to a horizontal bar,
        // and other values only set message and progress. It is always posted to the main looper,
        // so it can be called from OkHttp threads, and it is a no-op under test or before
        // showProgress.
        Handler handler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !isUnderTest) {
                    switch (status) {
                        case -1:
                            // display alert
                            dialogBuilder.setMessage(message);
                            dialogBuilder.setNegativeButton(R.string.ok, null);
                            progressDialog.dismiss();
                            dialogBuilder.show();
                            break;
                        default:
                            progressDialog.setMessage(message);

                            if (status == 1) {
                                progressDialog.setIndeterminate(true);
                            } else if (status == 2 && document.getUrl() != null) {
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setIndeterminate(false);
                            }

                            progressDialog.setProgress(progress);
                            // Re-registers the same cancel behaviour that showProgress installed,
                            // on every update.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancel();
                                }
                            });

                            break;
                    }
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Created lazily and cached; every request and cancel in this class goes through this one
     * client.
     */
    private OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = OkHttpFactory.getOkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Check if the processing is complete for the specified ticket
     * @param cb The callback to execute when the polling stops
     */
    private void pollToCheck(final Callback cb) {
        // Checked on every round, so a cancel stops the HEAD loop at its next step.
        if(cancelled) return;

        publishProgress(getResourceString(R.string.loading), 1, 0);
        String url = Constants.getEndpoint() + ticketUri;
        Request request = new RequestChef(storedUuid).getRequestBuilder(url)
                .head()
                .tag(requestTag)
                .build();

        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A 202 re-issues the HEAD immediately, with no delay, through a new callback each
                // round. A 4xx or 5xx becomes onFailure with a message-less IOException, which
                // handleFailure reports as a connection error. Any other status goes to
                // cb.onResponse.
                if (response.code() == 202) {
                    // still processing, poll again
                    pollToCheck(cb);
                } else if (response.code() >= 400) {
                    cb.onFailure(call, new IOException());
                } else {
                    cb.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Maps the service's media_type to the name appended to the ticket URL for the download:
     * "image" gives image.jpg and "doc" gives document.pdf. Any other value, such as "video",
     * gives null and the metadata step fails.
     */
    private String convertedFilenameForMediaType(String mediaType) {
        if (mediaType.equals("image")) {
            return "image.jpg";
        }

        if (mediaType.equals("doc")) {
            return "document.pdf";
        }

        return null;
    }

    /**
     * Common error handling for network or payload exceptions
     */
    private void handleFailure(Throwable exception) {
        // A non-null exception shows the connection alert and cancels, unless the run is already
        // cancelled or the message is "Canceled", the text OkHttp gives cancelled calls; in no
        // case is the listener told. A null exception, which comes from a rejected PUT, reports
        // CONVERT_ERROR to the listener and cancels.
        if (exception != null) {
            if (!cancelled &&
                    !"Canceled".equals(exception.getMessage())) {
                Sawyer.e(TAG, "IOException putting remote file %s", exception.getMessage());
                publishProgress(getResourceString(R.string.convert_connection_error), -1, 0);
                cancel();
            } else {
                Sawyer.e(TAG, "Upload cancelled");
            }
        } else {
            if (conversionCompletedListener != null) {
                conversionCompletedListener.onConversionError(FileViewerError.CONVERT_ERROR);
            }

            cancel();
        }
    }

    /**
     * Re-requests the metadata while result.processing_status is "pending". "succeeded" leads to
     * the media_type lookup and OnGetFileMetadataSucceeded with the mapped file name. Any other
     * status, a JSON error or an unmapped media_type calls OnGetFileMetadataFailed with
     * CONVERT_ERROR.
     */
    private void getFileMetadata(final GetFileMetadataListener listener) {
        _getFileMetadata(ticketUri, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // case error
                if (response == null) {
                    if (listener != null) {
                        listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                    }
                    return;
                }

                // parse JSON to get processing status
                if (!cancelled) {
                    String responseString;
                    JSONObject jsonObj;

                    try {
                        responseString = response.body().string();
                        jsonObj = JSONObjectInstrumentation.init(responseString);
                    } catch (JSONException e) {
                        Sawyer.e(TAG, "error serializing JSON %s", e.getMessage());
                        if (listener != null) {
                            listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                        }
                        return;
                    }


                    try {
                        String processingStatus = jsonObj.getJSONObject("result").getString("processing_status");

                        if (processingStatus.equals("pending")) {
                            try {
                                // Sleeps on the OkHttp callback thread before the next request, so
                                // each pending round holds that thread for two seconds; an
                                // interrupt only shortens the wait.
                                Thread.sleep(METADATA_POLL_INTERVAL);
                            } catch (InterruptedException e) {}

                            getFileMetadata(listener);
                            return;
                        } else if (!processingStatus.equals("succeeded")) {
                            if (listener != null) {
                                listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        Sawyer.e(TAG, "error retrieving file metadata %s", e.getMessage());
                        if (listener != null) {
                            listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                        }
                        return;
                    }

                    // grab the media_type from the metadata request
                    try {
                        String mediaType = null;
                        if (listener != null) {
                            mediaType = jsonObj.getJSONObject("result").getString("media_type");

                            String convertedFileName = convertedFilenameForMediaType(mediaType);

                            if (convertedFileName != null) {
                                listener.OnGetFileMetadataSucceeded(convertedFileName);
                            } else {
                                Sawyer.e(TAG, "invalid media_type in metadata response");
                                listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                            }
                        }
                    } catch (JSONException e) {
                        Sawyer.e(TAG, "error retrieving file metadata %s", e.getMessage());
                        listener.OnGetFileMetadataFailed(FileViewerError.CONVERT_ERROR);
                    }
                }
            }
        });
    }

    private void _getFileMetadata(String ticketUri, Callback cb) {
        // Returning without a callback when cancelled ends the pending loop silently.
        if (cancelled) return;
        Request request = new RequestChef(storedUuid).getRequestBuilder(Constants.getEndpoint() + ticketUri)
                .get()
                .tag(requestTag)
                .build();

        getHttpClient().newCall(request).enqueue(cb);
    }


    // pass the error back through the listener
    private void dispatchErrorCompletion(FileViewerError error) {
        if (conversionCompletedListener != null) {
            conversionCompletedListener.onConversionError(error);
        }
    }

    // pass the File back through the listener unless cancelled
    private void dispatchSuccessCompletion(File resultFile) {
        // notify the loader that we have completed
        if (conversionCompletedListener != null && !cancelled) {
            conversionCompletedListener.onConversionCompleted(resultFile);
        }
    }


    /**
     * Fetch the converted file
     */
    private void getFile(String mediaTypeString) {
        // The readable name serves only as a gate: a null result, like a cancel, ends the run with
        // no listener callback.
        String readableFilename = ConverterUtils.getConversionResultingFilename(document.getFilename(),
                document.getMimeType());

        if (cancelled || readableFilename == null) return;

        String dlUrl = Constants.getEndpoint() + ticketUri;
        // The converted file is written to the document's own target file. Downloader ignores its
        // url argument because a prebuilt request is supplied.
        final File downloadedfile = document.getConvertedFile();

        // mediaTypeString holds the file name from convertedFilenameForMediaType, so for a doc the
        // URL is endpoint + ticketUri + "/document.pdf".
        final Request request = new RequestChef(storedUuid).getRequestBuilder(dlUrl + "/" + mediaTypeString)
                .get()
                .tag(requestTag)
                .build();


        Downloader downloader = new Downloader.Builder(context)
                .request(request)
                .downloaderListener(new DownloaderListener() {
                    @Override
                    public void onDownloadPrepared() {
                        // Status 2 switches URL documents from the spinner to a horizontal bar
                        // before any progress arrives.
                        publishProgress(getResourceString(R.string.loading), 2, 0);
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        // progress is Downloader's 0–100 percentage.
                        publishProgress(getResourceString(R.string.loading), 2, progress);
                    }

                    @Override
                    public void onDownloadCompleted(File downloadedFile) {
                        DialogUtils.hideDialog(progressDialog);
                        // Success is dropped if the run was cancelled in the meantime.
                        dispatchSuccessCompletion(downloadedFile);
                    }

                    @Override
                    public void onDownloadError(FileViewerError errorCode) {
                        DialogUtils.hideDialog(progressDialog);
                        // A dialog the user cancelled suppresses the error callback; with no
                        // dialog, as under test, errors are always reported.
                        if (progressDialog == null || !progressDialog.wasCancelled()) {
                            dispatchErrorCompletion(errorCode);
                        }
                    }
                })
                .build();

        downloader.download(null, downloadedfile);

    }
}
