/*
 * Uploads a local file to a conversion endpoint over OkHttp in chunks of up to 4 MiB, skipping
 * chunks the server already holds. uploadChunks opens the file and starts uploadChunk. That method
 * reads one chunk into a single shared buffer, hashes it with SHA-1 and asks the server with a
 * HEAD request whether that checksum exists. It sends the chunk with a PUT if the answer is 404,
 * then calls itself from the response callback for the next chunk. When the file runs out, the
 * collected chunk ids go in one finalizing PUT, and the outcome reaches the public
 * ChunkUploaderListener. mChunkIds and mUploadProgress are never reset, so they accumulate across
 * uploadChunks calls on one instance.
 */
package com.atlassian.fileviewerlibrary.converter;

import android.content.Context;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.R;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChunkUploader {

    private static final String TAG = ChunkUploader.class.getSimpleName();

    private Context mContext;

    /**
     * Sent in the Authorization header of every request, as "Vendor " followed by this value.
     */
    private String storedUuid;

    private OkHttpClient mHttpClient;

    /**
     * Set by cancel and by each failure path, and checked only at the start of uploadChunk. A
     * cancel therefore takes effect before the next chunk is read, not during a request in flight.
     */
    private boolean mIsCancelled = false;
    /**
     * Running byte total. It grows as PUT bodies are read, and by the whole length of each chunk
     * the server already has. Chunks of 4194304 and 1000 bytes end at 4195304.
     */
    private int mUploadProgress = 0;

    private ChunkUploaderListener mListener;
    // Private vars used during upload
    private FileInputStream mFileInputStream;

    /**
     * One "checksum-length" entry per chunk, in file order, appended when each HEAD response
     * arrives; the list becomes the chunk list sent at finalization.
     */
    private ArrayList<String> mChunkIds = new ArrayList<>();

    /**
     * 4194304 bytes is 4 MiB, the largest amount a single read can put into one chunk.
     */
    private static final int sChunkSize = 4194304;

    /**
     * Internal outcome callbacks between uploadChunk and uploadChunks, kept apart from the public
     * ChunkUploaderListener.
     */
    private interface ChunkUploaderListenerPrivate {
        void OnAllChunksUploaded(ArrayList<String> chunkIds);
        void OnChunkUploadFailed(boolean isCancelled, String errorString);
    }


    public ChunkUploader(Context context, String ntlmUuid, OkHttpClient httpClient, ChunkUploaderListener listener) {
        mContext = context;
        storedUuid = ntlmUuid;
        mHttpClient = httpClient;
        mListener = listener;
    }

    // Checksum everything in the static buffer (generally the maximum size chunk length)
    private static String checksumChunk(ByteBuffer buffer, int length) throws NoSuchAlgorithmException {
        // Only the first length bytes from arrayOffset are hashed. Bytes left in the shared buffer
        // by a larger earlier chunk are therefore excluded.
        MessageDigest digester = MessageDigest.getInstance("SHA1");
        Sawyer.d(TAG, "Checksumming %s", buffer.toString());
        // NOTE: array() returns the *backing* data from the byte buffer. Other methods are required to
        // limit the scope.
        digester.update(buffer.array(), buffer.arrayOffset(), length);

        byte[] messageDigest = digester.digest();
        // SHA-1 yields 20 bytes, so the builder is sized for 40 hex characters plus one.
        StringBuilder hexString = new StringBuilder(digester.getDigestLength() * 2 + 1);
        for (byte b : messageDigest) {
            // Masking with 0xFF keeps negative bytes from sign-extending. A one-digit result is
            // zero-padded, so byte 0x0A gives "a" and then "0a", keeping every byte at two
            // characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1)
                hex = "0" + hex;
            hexString.append(hex);
        }
        return hexString.toString();
    }

    private String getResourceString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Only requests cancellation. The upload stops and reports isCancelled true the next time
     * uploadChunk runs.
     */
    public void cancel() {
        mIsCancelled = true;
    }
    /**
     * Opens the document's file, reports its size from available(), then starts the chunk chain.
     * The method returns once the first HEAD request is queued, and the rest runs in callbacks.
     * For an empty file the first read returns -1, so finalization with an empty chunk list starts
     * at once.
     */
    public void uploadChunks(final FileViewerDocument document, final String ticketurl) {
        try {
            mFileInputStream = new FileInputStream(document.getFile());
            int localFileSize = mFileInputStream.available();
            dispatchOnFinalFilesizeDetermined(mListener, localFileSize);

            // This buffer will be used by all functions associated with uploading
            final ByteBuffer buffer = ByteBuffer.allocate(sChunkSize);

            // Maps the finalizing request's result to the public listener. Success passes the
            // collected chunk ids; failure reports a connection error that is not a cancellation.
            final ChunkUploader.ChunkFinalizationListenerPrivate finalizationListener = new ChunkUploader.ChunkFinalizationListenerPrivate() {
                @Override
                public void onFinalizeChunkUploadSucceeded() {
                    dispatchOnChunksUploaded(mListener, mChunkIds);
                }

                @Override
                public void onFinalizeChunkUploadFailed() {
                    dispatchOnChunkUploadFailed(mListener, false, getResourceString(R.string.convert_connection_error));
                }
            };

            uploadChunk(mFileInputStream, buffer, ticketurl, new ChunkUploaderListenerPrivate() {
                @Override
                public void OnAllChunksUploaded(ArrayList<String> chunkIds) {
                    try {
                        mFileInputStream.close();
                    } catch (IOException e) {
                        Sawyer.e(TAG, "error closing stream %s", e.getMessage());
                        return;
                    } finally {
                        // The finally block runs even when close throws and the catch returns, so
                        // finalization is always attempted after the last chunk.
                        finalizeChunkedUploadForFilename(ticketurl, document, mChunkIds, finalizationListener);
                    }

                }

                @Override
                public void OnChunkUploadFailed(boolean isCancelled, String errorString) {
                    try {
                        mFileInputStream.close();
                    } catch (IOException e) {
                        Sawyer.e(TAG, "error closing stream %s", e.getMessage());
                        return;
                    } finally {
                        // The failure is likewise forwarded to the public listener whether or not
                        // closing the stream succeeded.
                        dispatchOnChunkUploadFailed(mListener, isCancelled, errorString);
                    }
                }
            });
        } catch (IOException e) {
            // Reached when the file can't be opened or sized. The failure is reported with the
            // exception message and isCancelled false.
            Sawyer.e(TAG, "error uploading chunks %s", e.getMessage());
            dispatchOnChunkUploadFailed(mListener, false, e.getMessage());
        }
    }

    /**
     * The dispatch helpers skip a null listener, so the uploader can run without one.
     */
    private void dispatchOnFinalFilesizeDetermined(ChunkUploaderListener listener, int filesize) {
        if (listener != null) {
            listener.onFinalFileSizeDetermined(filesize);
        }
    }

    private void dispatchOnChunkUploadFailed(ChunkUploaderListener listener, boolean isCancelled, String errorString) {
        if (listener != null) {
            listener.onChunkUploadFailed(isCancelled, errorString);
        }
    }

    private void dispatchOnChunksUploadProgress(ChunkUploaderListener listener, int progress) {
        if (listener != null) {
            listener.onChunksUploadProgress(progress);
        }
    }

    private void dispatchOnChunksUploaded(ChunkUploaderListener listener, ArrayList<String> chunkIds) {
        if (listener != null) {
            listener.onChunksUploaded(chunkIds);
        }
    }

    /* After we have checksummed the chunk, call to see whether the server already has it.
     */
    private void testChunk(final String checksum, int length, String ticketurl,  Callback cb) {
        // The URL is the endpoint, then ticketurl, then the checksum, with the chunk length as a
        // query parameter. A final 1000-byte chunk ends in "?resumableCurrentChunkSize=1000".
        final String url = Constants.getEndpoint() + ticketurl + "/" + checksum + "?resumableCurrentChunkSize=" + length;

        final Request request = new Request.Builder()
                .addHeader("Authorization", "Vendor " + storedUuid)
                .addHeader("X-DT-Pro", "Enabled")
                .url(url)
                .head()
                .build();

        Call call = mHttpClient.newCall(request);
        // The wrapper only forwards both outcomes to cb, which runs on OkHttp's callback thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cb.onResponse(call, response);
            }
        });
    }

    /* Put a chunk of a given length from a buffer to the server using the checksum
       and length to identify it.
     */
    private void putChunk(ByteBuffer buffer, String checksum, final int length, String ticketurl, Callback cb) throws
            UnsupportedEncodingException {
        final String url = Constants.getEndpoint() + ticketurl + "/" + checksum + "?resumableCurrentChunkSize=" + length;

        // Read the *exact* amount from the buffer's backing array, using arrayOffset as the start
        // offset for the buffer.
        class UploadInputStream extends ByteArrayInputStream {

            public UploadInputStream(byte[] buf, int offset, int length) {
                super(buf, offset, length);
            }

            /**
             * Adds each block of bytes handed to OkHttp to mUploadProgress and reports the new
             * total, so progress advances while the body is being written.
             */
            public int read(byte[] buffer, int offset, int length) {
                int readers = super.read(buffer, offset, length);
                mUploadProgress += readers;
                dispatchOnChunksUploadProgress(mListener, mUploadProgress);
                return readers;
            }
        }
        // Wraps exactly length bytes from arrayOffset, the same range that checksumChunk hashed.
        InputStream is = new UploadInputStream(buffer.array(), buffer.arrayOffset(), length);
        final RequestBody body = RequestBodyInputStream.create(is);

        final Request request = new Request.Builder()
                .addHeader("Authorization", "Vendor " + storedUuid)
                .addHeader("X-DT-Pro", "Enabled")
                .url(url)
                .put(body)
                .build();

        Call call = mHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cb.onResponse(call, response);
            }
        });
    }

    /**
     * One step of the chain. It handles a pending cancel, reads the next chunk, and on success
     * schedules itself again from inside a network callback, so chunks go up strictly one after
     * another.
     */
    private void uploadChunk(final FileInputStream reader, final ByteBuffer buffer, final String ticketurl, final ChunkUploaderListenerPrivate listener) {
        // Cancel if we are meant to do so.
        if (mIsCancelled) {
            // A cancellation goes to the private listener when one is given, otherwise straight to
            // the public one, with a null error string.
            if (listener != null) {
                listener.OnChunkUploadFailed(true, null);
            } else {
                dispatchOnChunkUploadFailed(mListener, true, null);
            }
            // Cleared so the cancel is reported only once.
            mIsCancelled = false;
            return;
        }

        try {
            // Get the backing buffer and the buffer's offset into that buffer.
            final byte[] bufferArray = buffer.array();
            int arrayOffset = buffer.arrayOffset();

            // Fill the buffer (and return actual number of bytes read)
            int length = reader.read(bufferArray, arrayOffset, sChunkSize);

            // -1 means end of file; only then does the chain hand the ids on to finalization.
            if (length == -1) {
                // Upload is complete.
                if (listener != null) {
                    listener.OnAllChunksUploaded(mChunkIds);
                }
            } else {
                // Work out checksum and put the chunk if necessary.
                Sawyer.d(TAG, "reader length: %d", length);
                final String checksum = checksumChunk(buffer, length);
                Sawyer.d(TAG, "checksum sha1: %s", checksum);

                testChunk(checksum, length, ticketurl, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mIsCancelled = true;
                        if (listener != null) {
                            listener.OnChunkUploadFailed(false, getResourceString(R.string.convert_connection_error));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                        // Recorded before the status is checked, in the order the chunks were read
                        // from the file.
                        mChunkIds.add(checksum + "-" + length);

                        // 200 means the server already has this checksum, so the chunk counts as
                        // uploaded and is not sent. 404 means it must be PUT first. Any other
                        // status stops the upload with a connection error.
                        if (response.code() == 200) {
                            Sawyer.d(TAG, "testChunk does exists.");
                            // Already have this chunk; just get the next one.
                            // Increment the uploadProgress by this amount
                            mUploadProgress += length;
                            dispatchOnChunksUploadProgress(mListener, mUploadProgress);

                            uploadChunk(reader, buffer, ticketurl, listener);
                        } else if (response.code() == 404) {
                            Sawyer.d(TAG, "testChunk does not exist.");
                            // Upload this chunk and then once done, get the next chunk.
                            putChunk(buffer, checksum, length, ticketurl, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    mIsCancelled = true;
                                    if (listener != null) {
                                        listener.OnChunkUploadFailed(false, getResourceString(R.string.convert_connection_error));
                                    }
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // code() comes from the response's status line and can still
                                    // be read after the body is closed.
                                    response.close();
                                    if (response.code() == 200) {
                                        Sawyer.d(TAG, "Upload OK");
                                        // Only after a 200 on the PUT is the next chunk read into
                                        // the shared buffer.
                                        uploadChunk(reader, buffer, ticketurl, listener);
                                    } else {
                                        Sawyer.e(TAG, "Error (Upload) http 2 // %d", response.code());
                                        mIsCancelled = true;
                                        if (listener != null) {
                                            listener.OnChunkUploadFailed(false, getResourceString(R.string.convert_connection_error));
                                        }
                                    }
                                }
                            });
                        } else {
                            Sawyer.e(TAG, "Error from: http 2 // %d", response.code());
                            mIsCancelled = true;
                            if (listener != null) {
                                listener.OnChunkUploadFailed(false, getResourceString(R.string.convert_connection_error));
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers read and hashing failures. The failure carries the generic connection error
            // text, not the exception message.
            Sawyer.e(TAG, "error uploading one chunk %s", e.getMessage());
            // Generally file not found exceptions etc. are likely to happen here.
            listener.OnChunkUploadFailed(false, getResourceString(R.string.convert_connection_error));
        }
    }

    /**
     * Outcome of the finalizing PUT, kept apart from the per-chunk callbacks.
     */
    private interface ChunkFinalizationListenerPrivate {
        void onFinalizeChunkUploadSucceeded();
        void onFinalizeChunkUploadFailed();
    }

    /**
     * Sends a multipart form PUT to the endpoint plus ticketurl, listing the chunk ids, the file
     * name and the MIME type. It reports success only for status 200.
     */
    private void finalizeChunkedUploadForFilename(String ticketurl, final FileViewerDocument document, List<String> chunkids,
                                                  final ChunkFinalizationListenerPrivate listener) {
        final String url = Constants.getEndpoint() + ticketurl;

        // Generate a chunk id json array.
        StringBuilder chunkjson = new StringBuilder("[");
        // Builds a JSON array by hand. Ids "ab-4194304" and "cd-1000" give
        // ["ab-4194304","cd-1000"], and an empty list gives []. The ids need no escaping because
        // they hold only hex digits, a hyphen and decimal digits.
        Iterator<String> i = chunkids.iterator();
        while (i.hasNext()) {
            chunkjson.append('"');
            chunkjson.append(i.next());
            chunkjson.append('"');
            if (i.hasNext()) {
                chunkjson.append(",");
            }
        }
        chunkjson.append("]");

        final RequestBody body = new MultipartBody.Builder()
                .addFormDataPart("chunks", chunkjson.toString())
                .addFormDataPart("file_name", document.getFilename())
                .addFormDataPart("mime_type", document.getMimeType())
                .setType(MultipartBody.FORM)
                .build();

        final Request request = new Request.Builder()
                .addHeader("Authorization", "Vendor " + storedUuid)
                .addHeader("X-DT-Pro", "Enabled")
                .url(url)
                .put(body)
                .build();

        Call call = mHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFinalizeChunkUploadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // Any status other than 200, including other 2xx codes, counts as failure.
                if (response.code() != 200) {
                    if (listener != null) {
                        listener.onFinalizeChunkUploadFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.onFinalizeChunkUploadSucceeded();
                    }
                }
            }
        });
    }
}
