package com.atlassian.android.core.analytics.model;

import com.atlassian.android.core.analytics.utils.StringUtils;

public class AnalyticsDispatchEventsResult {

    /**
     * Response message from server.  Blank/null indicates some failure. Otherwise a response
     * message indicating the batch of events are dispatched successfully.
     */
    public final String responseMessage;

    public AnalyticsDispatchEventsResult(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * True for any non-blank message; null, empty or whitespace-only means failure.
     */
    public boolean isSuccess() {
        return StringUtils.isNotBlank(responseMessage);
    }
}
