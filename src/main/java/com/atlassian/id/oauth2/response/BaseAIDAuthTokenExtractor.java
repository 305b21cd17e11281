/*
 * Parses an OAuth2 redirect URL, checks its state and code, then passes the code and the parsed
 * URI to a subclass that builds the token. Because extract is final, every subclass goes through
 * these checks before doExtract runs.
 */
package com.atlassian.id.oauth2.response;

import android.net.Uri;
import android.text.TextUtils;

import com.atlassian.id.android.util.AssertionUtils;

public abstract class BaseAIDAuthTokenExtractor<T extends AIDAuthToken> implements AIDAuthTokenExtractor<T> {

    private static final String QUERY_PARAM_CODE = "code";
    private static final String QUERY_PARAM_STATE = "state";

    private final String url;
    private final String expectedState;

    public BaseAIDAuthTokenExtractor(String url) {
        this(url, null);
    }

    public BaseAIDAuthTokenExtractor(String url, String expectedState) {
        this.url = AssertionUtils.checkArgument(url, "url is required");
        this.expectedState = expectedState;
    }

    @Override
    public final T extract() {
        // State is checked before code, so a wrong state fails even when a code is present.
        Uri queryData = Uri.parse(this.url);
        //at fist validate state
        if(!TextUtils.isEmpty(expectedState)) {
            String state = queryData.getQueryParameter(QUERY_PARAM_STATE);
            validateState(expectedState, state);
        }
        String code = AssertionUtils.checkNotEmpty(queryData.getQueryParameter(QUERY_PARAM_CODE), "'code' is missing from OAuth token");
        //and delegate to implementation
        return doExtract(code, queryData);
    }

    protected abstract T doExtract(String code, Uri queryData);

    private void validateState(String expectedState, String state) {
        // A null state never equals the non-empty expected value, so an absent state also throws.
        if (!expectedState.equals(state)) {
            throw new IllegalStateException("Invalid state in OAuth2 response.");
        }
    }

}
