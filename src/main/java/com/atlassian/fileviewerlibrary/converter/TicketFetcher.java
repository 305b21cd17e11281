/*
 * Requests a new conversion ticket by posting a small form to baseUrl + "/ticket" with
 * RequestChef's headers. The ticket location, or null, goes to a TicketFetcherListener on the main
 * thread. The client is supplied by the caller, and each fetchTicketId call makes one independent
 * request.
 */
package com.atlassian.fileviewerlibrary.converter;

import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TicketFetcher {
    private static final String TAG = TicketFetcher.class.getSimpleName();

    private OkHttpClient okHttpClient;
    private String baseUrl;
    private String uuid;

    public TicketFetcher(OkHttpClient okHttpClient,
                         String baseUrl,
                         String uuid) {
        this.okHttpClient = okHttpClient;
        this.baseUrl = baseUrl;
        this.uuid = uuid;
    }

    /**
     * Asynchronous and returns at once. The listener gets one onCompletion per call, with null for
     * both network failures and rejected responses.
     */
    public void fetchTicketId(final TicketFetcherListener listener) {
        Sawyer.d(TAG, "Fetch Ticket ID");
        String url = baseUrl + "/ticket";
        RequestBody requestBody = new FormBody.Builder()
                .add("ticket", "ticket")
                .build();
        Request request = new RequestChef(uuid).getRequestBuilder(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                // A network failure reports null on the main thread, like a response does.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCompletion(null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 201 Created counts as success, and its Location header becomes the ticket
                // URI; a 200 or 500 yields null. The response is closed before posting because
                // nothing but the header is needed.
                final String resultUri = response.code() == 201 ? response.header("Location") : null;
                response.close();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCompletion(resultUri);
                        }
                    }
                });
            }
        };

        okHttpClient.newCall(request).enqueue(callback);
    }
}
