/*
 * Sends one batch of events as a JSON POST and turns the reply into a result object. The request
 * is serialized with Gson and posted synchronously through an OkHttp client held per instance. The
 * body of a successful reply is parsed back with Gson. The manager calls this from a worker
 * thread, so the blocking call does not hold up tracking.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.util.Logger;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class AnalyticsDispatcher implements IAnalyticsDispatcher {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    private final String LOGTAG = getClass().getName();

    private final Logger _log;
    private final AnalyticsConfig _config;
    private final OkHttpClient _client = new OkHttpClient();

    public AnalyticsDispatcher(Logger log, AnalyticsConfig config)
    {
        _log = log;
        _config = config;
    }

    @Override
    public AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest eventRequest) {
        _log.debug(LOGTAG, "dispatchEvent");
        AnalyticsDispatchEventsResult result = null;
        Gson gson = new Gson();

        String jsonRequest = gson.toJson(eventRequest);
        _log.debug(LOGTAG, "request = " + jsonRequest);

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonRequest);

        // The address is the API URL and the endpoint joined as they are, with no separator added,
        // so the endpoint must carry its own leading slash.
        Request request = new Request.Builder()
                .url(_config.getApiUrl() + _config.getEventsEndPoint())
                .post(requestBody)
                .build();

        Call call = _client.newCall(request);
        try {
            Response response = call.execute();
            String responeString = response.body().string();
            _log.debug(LOGTAG, "response = " + responeString);
            // A reply with a non-successful status leaves result null, so callers get null rather
            // than an error result.
            if (response.isSuccessful() || response.code() == 200) {
                result = gson.fromJson(responeString, AnalyticsDispatchEventsResult.class);
            }
        } catch (Exception e) {
            _log.error(LOGTAG, "Request endpoint " + _config.getEventsEndPoint() + " error:", e);
            result = new AnalyticsDispatchEventsResult("Error", false);
        }
        return result;
    }
}
