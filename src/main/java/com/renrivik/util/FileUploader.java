/*
 * Uploads a file or content Uri as a multipart/form-data HTTPS POST to the API host's
 * /api/upload_file endpoint on an AsyncTask, reporting start, progress, cancellation, failure and
 * the returned file id as FileUploadEvents on the app event bus. Each task subscribes to the bus
 * when built, to receive the auth token and cancel requests. With no token yet, or when the server
 * replies Invalid token, the task resets the app's token and runs the upload again once an
 * AuthTokenAcquiredEvent arrives. FileInfo supplies the name and byte size from which the body
 * length and progress are computed.
 */
package com.renrivik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;

import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.events.AuthTokenAcquiredEvent;
import com.renrivik.events.FileUploadEvent;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.androidannotations.annotations.EBean;
import org.xmlpull.v1.XmlPullParser;

@EBean
public class FileUploader {
    private static final String TAG = "FileUploader";
    /**
     * Progress is reported as a whole percentage from 0 to PROGRESS_SCALE.
     */
    public static final int PROGRESS_SCALE = 100;

    private RenriVikApplication app;

    public FileUploader(Context context) {
        this.app = (RenriVikApplication) context.getApplicationContext();
        // Tasks get their token through AuthTokenAcquiredEvent, not from the value of this call.
        app.getAPIAuthToken();
    }

    public void uploadFile(Uri fileUri, String toJid) {
        // Executed without arguments; doInBackground reads the Uri from the task's field, not from
        // its args.
        new FileUploadTask(toJid, fileUri).execute();
    }


    /**
     * One task per upload, holding its own token, cancel flag and retry flag; it stays subscribed
     * to the bus until it completes, fails or is canceled.
     */
    private class FileUploadTask extends AsyncTask<Uri, Integer, Void> {
        private static final String crlf = "\r\n";
        private static final String dashdash = "--";
        private static final int CONNECTION_TIMEOUT_MILLIS = 30000;
        private static final int CONNECTION_READ_TIMEOUT_MILLIS = 30000;

        private final String boundary;
        private final String boundaryLine;

        private Uri fileUri;
        private String authToken;
        private String fileId;
        private boolean canceled;
        private boolean retryOnAuthTokenAcquisition;
        private int lastProgressLevel;
        private String toJid;

        public FileUploadTask(String toJid, Uri fileUri) {
            this.toJid = JIDUtils.bare(toJid);
            this.fileUri = fileUri;
            // The boundary is built from the current time in ms; boundaryLine is --boundary CRLF,
            // which opens every part.
            this.boundary = "formboundary-" + Long.toString(System.currentTimeMillis());
            this.boundaryLine = dashdash + boundary + crlf;
            // Sticky registration also delivers the last AuthTokenAcquiredEvent already posted, so
            // a token acquired before this upload still reaches the task.
            app.eventBus.registerSticky(this);
        }

        /**
         * Runs on a bus background thread; when an earlier attempt stopped for want of a valid
         * token, the flag is cleared and the upload reruns directly on this thread with the new
         * token.
         */
        public void onEventAsync(AuthTokenAcquiredEvent e) {
            this.authToken = e.getAuthToken().getToken();
            if (retryOnAuthTokenAcquisition) {
                //reset the flag
                retryOnAuthTokenAcquisition = false;
                //retries the file upload
                doInBackground(fileUri);
            }
        }

        public void onEventAsync(FileUploadEvent e) {
            if (FileUploadEvent.Type.CANCEL_REQUESTED.equals(e.getType())) {
                // Only sets a flag; the copy loop checks it before writing each buffer.
                canceled = true;
            }
        }

        /**
         * Appends one form field; e.g. name jid gives --boundary CRLF, Content-Disposition:
         * form-data; name="jid", a blank line, the value and CRLF.
         */
        private void addParamData(StringBuilder request, String name, String value) {
            request.append(boundaryLine)
                    .append("Content-Disposition: form-data; name=\"").append(name).append("\"");
            request.append(crlf).append(crlf);
            request.append(value);
            request.append(crlf);
        }

        @Override
        protected Void doInBackground(Uri... args) {
            // With no token the attempt ends at once: the reset asks for a new token and the flag
            // makes the token event rerun the upload, while the task stays subscribed.
            if (authToken == null) {
                Log.w(TAG, "The application hasn't acquired an auth token yet.  Waiting for acquisition...");
                app.resetAuthToken(); // Force re-acquisition
                retryOnAuthTokenAcquisition = true;
            } else {
                try {
                    // Posted on every attempt, so a retried upload reports STARTED again.
                    app.eventBus.post(new FileUploadEvent(FileUploadEvent.Type.STARTED));
                    // Set up the body of the request

                    FileInfo fileInfo = new FileInfo(fileUri, app);

                    StringBuilder request = new StringBuilder();
                    addParamData(request, "user_id", app.user.userId);
                    addParamData(request, "group_id", app.user.groupId);
                    addParamData(request, "jid", toJid);
                    addParamData(request, "token", authToken);
                    // The file part's header ends with a blank line, and the raw file bytes follow
                    // it directly in the stream.
                    request.append(boundaryLine);
                    request.append("Content-Disposition: file; name=\"Filedata\"; filename=\"")
                            .append(fileInfo.getName()).append("\"");
                    request.append(crlf);
                    request.append("Content-Type: application/octet-stream");
                    request.append(crlf).append(crlf);

                    byte[] startBytes = request.toString().getBytes("UTF-8");
                    // The closing delimiter, CRLF --boundary-- CRLF, ends the file part and the
                    // whole form.
                    byte[] endBytes =
                            (crlf + dashdash + boundary + dashdash + crlf).getBytes("UTF-8");

                    // The total must fit an int for fixed-length streaming; e.g. a 1000-byte file
                    // with a 400-byte header and a 30-byte trailer gives 1430.
                    if (fileInfo.getSize() < Integer.MAX_VALUE - startBytes.length - endBytes.length) {
                        int totalUploadLength = (int) (fileInfo.getSize() + startBytes.length + endBytes.length);

                        // Open a HTTP connection to the URL
                        URL url = new URL("https://" + app.prefs.apiHost().get() + "/api/upload_file");
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                        if (Helpers.shouldIgnoreSSLErrors(app.prefs)) {
                            SSLContext sslContext;
                            sslContext = SSLContext.getInstance ("TLS");
                            sslContext.init
                                    ( null                      // key manager
                                            , new TrustManager[]{new TerriblyInsecureTrustManager(app.prefs.connectHost().get())}  // trust manager
                                            , new SecureRandom()           // random number generator
                                    );
                            connection.setSSLSocketFactory(sslContext.getSocketFactory());
                        }

                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        // A negative size, which getStatSize reports when the length is unknown,
                        // switches to chunked streaming with the default chunk size; otherwise
                        // Content-Length is the exact total.
                        if (fileInfo.getSize() >= 0) {
                            connection.setFixedLengthStreamingMode(totalUploadLength);
                        } else {
                            connection.setChunkedStreamingMode(0);
                        }
                        connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                        connection.setReadTimeout(CONNECTION_READ_TIMEOUT_MILLIS);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("content-type", "multipart/form-data;boundary=" + boundary);
                        connection.setUseCaches(false);


                        // Write the body of the message to the connection
                        OutputStream outputStream = null;
                        InputStream inputStream = null;
                        try {
                        outputStream = connection.getOutputStream();
                        outputStream.write(startBytes, 0, startBytes.length);

                        // Pipe the file into the connection
                        final byte[] buffer = new byte[1024];
                        long transferredBytes = 0;
                        InputStream fileInputStream = app.getContentResolver().openInputStream(fileInfo.getUri());
                        try {
                            int n;
                            // Copies the file in 1024-byte buffers, flushing each one; a cancel
                            // seen before a write posts CANCELED, unsubscribes and returns, and
                            // the finally blocks still close the file stream, the output and the
                            // connection.
                            while (-1 != (n = fileInputStream.read(buffer))) {
                                if (canceled) {
                                    app.eventBus.post(new FileUploadEvent(FileUploadEvent.Type.CANCELED));
                                    app.eventBus.unregister(this);
                                    return null;
                                }
                                outputStream.write(buffer, 0, n);
                                outputStream.flush();
                                transferredBytes += n;
                                if (fileInfo.getSize() > 0) {
                                    // Float division keeps the fraction, so 512 of 2048 bytes
                                    // gives 25; the check on size above skips this when the size
                                    // is 0 or unknown.
                                    int progress = (int) ((transferredBytes / (float) fileInfo.getSize()) * PROGRESS_SCALE);
                                    publishProgress(progress);
                                }
                            }
                        } finally {
                            quietlyCloseStream(fileInputStream);
                        }
                        // Reports completion even when the size was unknown and the loop published
                        // nothing.
                        publishProgress(PROGRESS_SCALE);

                        // Finish the message
                        outputStream.write(endBytes, 0, endBytes.length);
                        outputStream.flush();

                        // Close the output stream to signal that this request is complete
                        outputStream.close();

                        // Read the response data
                        inputStream = connection.getInputStream();

                        // Scans the XML reply for the first error or file_id element; either one
                        // ends the scan, and a reply with neither leaves fileId null.
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(inputStream, null);

                        int eventType = parser.getEventType();

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                if (parser.getName().equals("error")) {
                                    FileUploadEvent event = new FileUploadEvent(FileUploadEvent.Type.FAILED);
                                    // Moves to the text inside the element, which holds the
                                    // message or the id.
                                    parser.next();
                                    String errorMessage = parser.getText();
                                    // An Invalid token reply resets the token and leaves the retry
                                    // to the token event; returning here skips the unsubscribe
                                    // below, so the task keeps listening.
                                    if (errorMessage.contains("Invalid token")) {
                                        app.resetAuthToken(); // Force re-acquisition on failure
                                        retryOnAuthTokenAcquisition = true;
                                        return null;
                                    }
                                    event.setErrorMessage(errorMessage);
                                    Log.e(TAG, "File upload failed: " + event.getErrorMessage());
                                    app.eventBus.post(event);
                                    // The failure is posted and fileId stays null, so no success
                                    // event follows.
                                    break;
                                } else if (parser.getName().equals("file_id")) {
                                    parser.next();
                                    fileId = parser.getText();
                                    break;
                                }
                            }

                            eventType = parser.next();
                        }

                        inputStream.close();
                        } finally {
                            quietlyClose(outputStream);
                            quietlyClose(inputStream);
                            connection.disconnect();
                        }
                    } else {
                        // Caught below and posted as a failure like any other exception.
                        throw new IllegalArgumentException("File is too big to upload");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "File upload failed", e);
                    // I/O, parse and size errors all end here, and the task then unsubscribes
                    // below.
                    app.eventBus.post(new FileUploadEvent(e));
                }

                // Success is signalled only when the reply carried a file_id.
                if (fileId != null) {
                    app.eventBus.post(new FileUploadEvent(fileId));
                }

                app.eventBus.unregister(this);
            }
            return null;
        }

        /**
         * Any Throwable from close, including one from a null stream, is logged instead of thrown.
         */
        private void quietlyCloseStream(InputStream fileInputStream) {
            try {
                fileInputStream.close();
            } catch (Throwable t) {
                Log.e(TAG, "Unable to close inputStream", t);
            }
        }

        private void quietlyClose(Closeable closeable) {
            // Either stream may still be null when an exception came before it was opened.
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Unable to close stream", e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Integer progressLevel = progress[0];
            //debounce
            if (!progressLevel.equals(lastProgressLevel)) {
                lastProgressLevel = progressLevel;
                app.eventBus.post(new FileUploadEvent(progressLevel.intValue()));
            }
        }

    }

    /**
     * Resolves a Uri's display name and byte size once, at construction.
     */
    public static class FileInfo {
        private final Uri uri;
        private final String name;
        private final long size;

        public FileInfo(Uri uri, Context context) {
            String scheme = uri.getScheme();
            // A Uri without a scheme is taken as a local file path and rebuilt with the file
            // scheme.
            if (scheme == null) {
                scheme = ContentResolver.SCHEME_FILE;
                this.uri = uri.buildUpon().scheme(ContentResolver.SCHEME_FILE).build();
            } else {
                this.uri = uri;
            }

            String fileName = null;
            // For content Uris the provider is asked for the data path and the display name. The
            // last segment of the data path is used first, then the display name when the path is
            // null, and the name stays null when the query returns no row.
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(this.uri, proj,
                                                                null, null, null);
                    if (cursor.moveToFirst()) {
                        String dataUri = cursor.getString(0);
                        if (dataUri != null) {
                            fileName = Uri.parse(dataUri).getLastPathSegment();
                        } else {
                            fileName = cursor.getString(1);
                        }
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.w(TAG, "Cursor could not be closed", e);
                        }
                    }
                }
            } else {
                // Any non-content scheme uses the last path segment as the name.
                fileName = this.uri.getLastPathSegment();
            }
            this.name = fileName;

            // The size stays 0 when the Uri cannot be opened; getStatSize gives -1 when the
            // descriptor is not a plain file, which sends the upload to chunked streaming.
            long fileSize = 0;
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                assetFileDescriptor =
                        context.getContentResolver().openAssetFileDescriptor(this.uri, "r");
                ParcelFileDescriptor fileDescriptor = assetFileDescriptor.getParcelFileDescriptor();
                fileSize = fileDescriptor.getStatSize();
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Could not open uri: " + this.uri.toString(), e);
            } finally {
                if (assetFileDescriptor != null) {
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Unable to close file descriptor", e);
                    }
                }
            }
            this.size = fileSize;
        }

        public long getSize() {
            return this.size;
        }

        public String getName() {
            return this.name;
        }

        public Uri getUri() {
            return this.uri;
        }
    }

}
