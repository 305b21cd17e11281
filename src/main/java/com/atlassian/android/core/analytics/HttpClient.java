/*
 * Sends JSON POST and plain GET requests with HttpURLConnection, using 10-second connect and read
 * timeouts, and returns the status code with the body decoded as UTF-8. A body is read only for
 * HTTP 200; any other status still yields a Response, but with a null body. Both methods catch
 * every exception, log it and return null instead of a Response, so callers must check for null
 * before reading fields. Each call opens its own connection and releases its streams and the
 * connection in a finally block through closeQuietly.
 */
package com.atlassian.android.core.analytics;

import com.atlassian.android.core.logging.Sawyer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * HttpClient for Analytics.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    public static final int RESP_OK = HttpURLConnection.HTTP_OK;
    /**
     * Ten seconds in milliseconds, i.e. 10000, applied separately to the connect wait and to each
     * read wait.
     */
    public static final int DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

    /** 
     * Execute a post request.
     * @param url The {@link URL} to send to.
     * @param json The JSON string to send.
     * @return The {@link Response} containing the response code and the response body, or null if the request failed.
     */
    public Response post(URL url, String json) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        InputStream in = null;
        Response response = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
            urlConnection.setRequestProperty("Accept-Encoding", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setDoOutput(true);
            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // is streamed without setting a Content-Length first.
            urlConnection.setChunkedStreamingMode(0);

            outputStream = new BufferedOutputStream(urlConnection.getOutputStream());

            outputStream.write(json.getBytes("UTF-8"));
            outputStream.flush();
            // Closing here completes the request body before getResponseCode waits for the reply;
            // closeQuietly closes the stream a second time in finally.
            outputStream.close();

            int responseCode = urlConnection.getResponseCode();
            Sawyer.d(TAG, "Resp code %d", responseCode);
            String responseBody = null;
            // Only exactly 200 counts as success, so another 2xx code such as 201 or 204 also
            // leaves responseBody null.
            if (responseCode == RESP_OK) {
                in = urlConnection.getInputStream();
                responseBody = inputStreamToString(in);

                Sawyer.d(TAG, "response = %d, body %s", responseCode, responseBody);
            } else {
                Sawyer.e(TAG, "Failed to post events, got response code %d", responseCode);
            }

            // Reached only when nothing above threw; otherwise response keeps its initial null.
            response = new Response(responseCode, responseBody);
        } catch (Exception ex) {
            // Any failure, from opening the connection to reading the body, is logged and
            // swallowed, so the caller sees only a null result.
            Sawyer.e(TAG, ex, "Failed to retrieve URL");
        } finally {
            closeQuietly(urlConnection, outputStream, in);
        }

        return response;
    }

    /** 
     * Execute a get request.
     * @param url The {@link URL} to send the request to.
     * @return The {@link Response} object containing the response code and the response body, or null if the request failed.
     */
    public Response get(URL url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        Response response = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Accept-Encoding", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            int responseCode = urlConnection.getResponseCode();
            Sawyer.d(TAG, "Resp code %d", responseCode);
            String responseBody = null;
            if (responseCode == RESP_OK) {
                in = urlConnection.getInputStream();
                responseBody = inputStreamToString(in);

                Sawyer.d(TAG, "response = %d, body %s", responseCode, responseBody);
            } else {
                Sawyer.e(TAG, "Failed to get, response code %d", responseCode);
            }

            response = new Response(responseCode, responseBody);
        } catch (Exception ex) {
            Sawyer.e(TAG, ex, "Failed to retrieve URL");
        } finally {
            // A GET writes no request body, so there is no output stream to close.
            closeQuietly(urlConnection, null, in);
        }

        return response;
    }

    /**
     * Each resource is guarded separately, so a failed stream close is logged without skipping the
     * remaining close or the disconnect.
     */
    private void closeQuietly(HttpURLConnection urlConnection, OutputStream outputStream, InputStream inputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Could not close output stream!");
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Could not close input stream!");
            }
        }

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    public String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];
        int numRead = 0;

        // Copies at most 1024 bytes per read until read returns -1 at end of stream; a 2500-byte
        // body might arrive as reads of 1024, 1024 and 452 bytes.
        while ((numRead = in.read(tmp)) != -1) {
            buffer.write(tmp, 0, numRead);
        }
        // Decoding the whole buffer at once keeps a multi-byte UTF-8 character that was split
        // across two reads intact.
        return buffer.toString("UTF-8");
    }

    /**
     * Pairs the status code with the body; the body is null whenever the code was not 200.
     */
    public static class Response {
        public final int responseCode;
        public final String responseBody;

        public Response(int responseCode, String responseBody) {
            this.responseCode = responseCode;
            this.responseBody = responseBody;
        }

    }
}
