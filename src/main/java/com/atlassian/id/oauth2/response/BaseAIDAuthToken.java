/*
 * A token holding only a code, which must be non-null and non-empty or construction throws
 * IllegalArgumentException.
 */
package com.atlassian.id.oauth2.response;

import com.atlassian.id.android.util.AssertionUtils;

public class BaseAIDAuthToken implements AIDAuthToken {

    private final String code;

    public BaseAIDAuthToken(String code) {
        this.code = AssertionUtils.checkArgument(code, "code is required");
    }

    @Override
    public String getCode() {
        return code;
    }
}
