/*
 * An API failure carrying a numeric code and an error type along with the reason text, which
 * becomes the Throwable message. Being an Error, it is not caught by catch (Exception) blocks.
 */
package com.renrivik.model;

public class CoralApiError extends Error {

    private final int code;
    private final String errorType;

    public CoralApiError(int code, String detailReason, String errorType) {
        super(detailReason);
        this.code = code;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        // e.g. code 404, type "not_found" and reason "gone" give "Code 404: not_found - gone".
        return String.format("Code %d: %s - %s", code, errorType, getMessage());
    }

}
