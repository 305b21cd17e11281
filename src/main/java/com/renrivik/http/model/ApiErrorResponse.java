package com.renrivik.http.model;

/**
 * Json error structure
 */
public class ApiErrorResponse {

    /**
     * Gson fills this from the top-level "error" object; it is null when that key is absent.
     */
    public ApiError error;
}
