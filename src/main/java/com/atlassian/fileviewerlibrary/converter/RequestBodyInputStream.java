package com.atlassian.fileviewerlibrary.converter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that streams an InputStream to the server as it is read (its length unknown, so
 * it goes chunked), so the reads of the stream follow the upload (ChunkUploader counts its
 * progress from them).
 */
public class RequestBodyInputStream {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static RequestBody create(final InputStream inputStream) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }
}
