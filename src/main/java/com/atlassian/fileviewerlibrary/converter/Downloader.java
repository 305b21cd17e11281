/*
 * Downloads one HTTP resource into a file. download takes either the prebuilt request from the
 * Builder or a plain GET for the given url and queues it asynchronously on an OkHttp client. The
 * callback streams the body into the output file in 1024-byte reads and reports percentage
 * progress while it copies. It then posts completion or DOWNLOAD_ERROR to the DownloaderListener
 * on the main thread. onDownloadPrepared fires on the caller's thread before the call is queued,
 * and a copy that fails partway deletes the partial file.
 */
package com.atlassian.fileviewerlibrary.converter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.factories.OkHttpFactory;
import com.atlassian.fileviewerlibrary.util.FileUtils;
import com.atlassian.fileviewerlibrary.util.UUIDUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private static final String TAG = Downloader.class.getSimpleName();

    /**
     * Read only in onFailure, to get the main looper that the error callback is posted to.
     */
    private Context context;
    /**
     * When non-null, this prebuilt request is sent as is and the url passed to download is
     * ignored; TicketUploader relies on this and passes a null url.
     */
    private Request request;
    private DownloaderListener downloaderListener;
    private OkHttpClient okHttpClient;
    /**
     * Random tag attached only to requests that download builds itself from a url, never to a
     * supplied request.
     */
    private String requestTag;

    private Downloader(Builder builder) {
        context = builder.context;
        request = builder.request;
        downloaderListener = builder.listener;
        okHttpClient = builder.okHttpClient;
        requestTag = UUIDUtils.getRandomUuid();
    }

    /**
     * Falls back to the shared client from OkHttpFactory when the builder got none; the result is
     * cached in the field, so later downloads on this instance reuse it.
     */
    private OkHttpClient getHttpClient() {
        Sawyer.d(TAG, "Getting HTTP Client");
        if (okHttpClient == null) {
            okHttpClient = OkHttpFactory.getOkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Returns at once while the transfer runs on OkHttp threads. Progress is reported from the
     * callback thread, while completion and errors are posted to the main looper.
     */
    public void download(Uri url, final File outputFile) {
        Sawyer.d(TAG, "Downloading");
        final Request requestToUse;
        if (request != null) {
            requestToUse = request;
        } else {
            requestToUse = new Request.Builder()
                    .url(url.toString())
                    .get()
                    .tag(requestTag)
                    .build();
        }

        if (downloaderListener != null) {
            downloaderListener.onDownloadPrepared();
        }

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Also reached directly from onResponse for HTTP errors and failed copies, where e
                // may be null; e is never inspected, so every failure maps to DOWNLOAD_ERROR.
                Handler mainHandler = new Handler(context.getMainLooper());

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (downloaderListener != null) {
                            downloaderListener.onDownloadError(FileViewerError.DOWNLOAD_ERROR);
                        }
                    }
                };
                mainHandler.post(runnable);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Any 4xx or 5xx status counts as failure. The body is closed to release the
                // connection, and no file has been opened, so there is nothing to delete.
                if (response.code() >= 400) {
                    response.body().close();
                    onFailure(call, null);
                } else {
                    // save file
                    byte data[] = new byte[1024];
                    int count;
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        // contentLength is -1 when the server sent no length; progress is then
                        // skipped rather than divided by a non-positive value.
                        long fileLength = response.body().contentLength();

                        long total = 0;

                        input = new BufferedInputStream(response.body().byteStream(), 10 * 1024);
                        output = new FileOutputStream(outputFile.getPath());

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            if (fileLength > 0) {
                                // The multiplication is done in long before dividing, so large
                                // files cannot overflow an int; for example, 512 of 2048 bytes
                                // gives (512*100)/2048 = 25.
                                int percentComplete = (int) ((total * 100) / fileLength);
                                publishProgress(percentComplete);
                            }
                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();

                    } catch (IOException ste) {
                        // The partially written file is removed so a truncated download never
                        // reaches onDownloadCompleted; the finally block still runs before this
                        // return.
                        FileUtils.deleteFile(outputFile);
                        ste.printStackTrace();
                        onFailure(call, ste);
                        return;
                    } finally {
                        // These closes cover an exception thrown mid-copy. On success the streams
                        // were already closed above, and any error from closing them again is
                        // swallowed.
                        closeQuietly(output);
                        closeQuietly(input);
                    }

                    // Reached only when the copy loop finished without an I/O exception.
                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloaderListener != null) {
                                downloaderListener.onDownloadCompleted(outputFile);
                            }
                        }
                    });
                }

            }
        };

        getHttpClient().newCall(requestToUse).enqueue(callback);
    }

    /**
     * Called on the OkHttp callback thread once per read while the length is known, so the same
     * percentage can repeat across consecutive reads.
     */
    private void publishProgress(Integer value) {
        if (downloaderListener != null) {
            downloaderListener.onDownloadProgress(value);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only the context is required; request, listener and client default to null and are optional.
     */
    public static class Builder {
        private DownloaderListener listener;
        private Context context;
        private Request request;
        private OkHttpClient okHttpClient;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder downloaderListener(DownloaderListener downloadCompletionCallback) {
            this.listener = downloadCompletionCallback;
            return this;
        }

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Downloader build() {
            return new Downloader(this);
        }
    }
}
