package com.renrivik.http.util.logging;

import retrofit.RestAdapter;

public class RetrofitLoggingUtility {

    private RetrofitLoggingUtility() {
    }

    /**
     * Retrofit's level of the same name; a null level logs nothing.
     */
    public static RestAdapter.LogLevel getLogLevel(LogLevel logLevel) {
        if (logLevel == null) {
            return RestAdapter.LogLevel.NONE;
        }
        return RestAdapter.LogLevel.valueOf(logLevel.name());
    }
}
