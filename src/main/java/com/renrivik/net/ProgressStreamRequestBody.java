/*
 * Request body that streams an InputStream to OkHttp while reporting percent progress to a
 * subclass. Content type and length come straight from the constructor values.
 */
package com.renrivik.net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class ProgressStreamRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;
    private static final int PROGRESS_UPDATE_THRESHOLD = 5;
    final InputStream stream;
    final long fileLength;
    final MediaType mediaType;
    /**
     * Last percent reported. It starts at 0 and is kept across writeTo calls.
     */
    private int lastProgress;


    public ProgressStreamRequestBody(final MediaType mediaType,
                                     final long fileLength,
                                     final InputStream stream) {

        this.mediaType = mediaType;
        this.fileLength = fileLength;
        this.stream = stream;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return fileLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(stream);
            long total = 0;
            long read;

            // Each pass moves up to 2048 bytes into the sink's buffer and flushes them, so
            // progress tracks bytes handed to the sink. Example: with fileLength 10000, after
            // three full reads total is 6144, giving 61 percent.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                double downloadProgress = total * 100D / fileLength;
                int newProgress = (int) downloadProgress;

                // Fires only when progress has risen by more than 5 points. Starting from 0, 5
                // percent does not report but 6 does.
                if (newProgress - lastProgress > PROGRESS_UPDATE_THRESHOLD) {
                    onProgressUpdate(newProgress);
                    lastProgress = newProgress;
                }
            }

        } finally {
            Util.closeQuietly(source);
        }
    }

    protected abstract void onProgressUpdate(final int newProgress);
}
