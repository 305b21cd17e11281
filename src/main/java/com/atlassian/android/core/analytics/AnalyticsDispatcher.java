package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Analytics Dispatcher class.
 * <p>
 * This will dispatch the given analytics events to a URL provided by the {@link AnalyticsConfig}.
 */
public class AnalyticsDispatcher implements IAnalyticsDispatcher {

    private final String LOGTAG = getClass().getName();

    private static final String TAG = AnalyticsDispatcher.class.getSimpleName();
    private final Gson gson = new Gson();
    private final AnalyticsConfig config;
    private final HttpClient httpClient;

    /**
     * Create a dispatcher.
     * @param config The analytics configuration.
     * @param httpClient The HTTP client to use when posting events to the server.
     */
    public AnalyticsDispatcher(AnalyticsConfig config, HttpClient httpClient) {
        this.config = config;
        this.httpClient = httpClient;
    }

    @Override
    public AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest request) {
        Sawyer.d(LOGTAG, "dispatchEvent");
        // The request is serialised once, and the same JSON string is both logged and posted.
        String jsonObj = gson.toJson(request);
        Sawyer.d(LOGTAG, "request = %s ", jsonObj);

        // The result stays null unless the server answers 200 with a non-blank body; a malformed
        // URL also gives null.
        AnalyticsDispatchEventsResult result = null;
        try {
            // The URL is plain string concatenation of the base url and the endpoint path, with
            // nothing inserted between them.
            URL url = new URL(config.getApiUrl() + config.getEventsEndPoint());
            HttpClient.Response response = httpClient.post(url, jsonObj);

            // post returns null when the request failed
            if (response != null && response.responseCode == HttpClient.RESP_OK
                && StringUtils.isNotBlank(response.responseBody)) {
                result = gson.fromJson(response.responseBody, AnalyticsDispatchEventsResult.class);
            }
        } catch (MalformedURLException e) {
            Sawyer.e(TAG, e, "Could not parse URL!");
        }

        return result;
    }
}
