package com.renrivik.http.util;

import com.atlassian.android.core.logging.Sawyer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Sorts Retrofit failures into retryable or not, and reads rate-limit timing from the response
 * headers.
 */
public class RetrofitErrorUtility {

    private static final String TAG = RetrofitErrorUtility.class.getSimpleName();

    private static final String DATE_HEADER = "date";
    private static final String RATE_LIMIT_RESET = "x-ratelimit-reset";
    private static final int RATE_LIMIT_SLOP_SECONDS = 5;
    private static final int MILLIS_IN_A_SECOND = 1000;

    /**
     * Parses HTTP dates like the Date header. The English locale lets day and month names parse
     * whatever the device language is.
     */
    private static SimpleDateFormat RFC2616_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

    /**
     * Does this error indicate a transient failure/condition
     * (which often clears itself after short time)
     *
     * @param error error to check
     * @return True if the error is transient, false otherwise
     */
    public boolean shouldRetry(RetrofitError error) {
        switch (error.getKind()) {
            case NETWORK:
                // retry network issues
                return true;
            case HTTP:
                Response respWrapper = error.getResponse();
                // An HTTP error with no response falls through to false.
                if (respWrapper == null) {
                    break;
                }

                int status = error.getResponse().getStatus();

                // retry timeouts, rate limiting and server errors (500-599) easily
                return status == 408 || status == 429 || (status >= 500 && status < 600);

            default:
                break;
        }
        return false;
    }

    public boolean isRateLimited(RetrofitError error) {
        // 429 means Too Many Requests.
        return error.getKind() == RetrofitError.Kind.HTTP &&
                error.getResponse() != null && error.getResponse().getStatus() == 429;
    }

    /**
     * Returns the time left until the rate limit expires, computed from the
     * response's date and rate-limit reset headers plus a few seconds of slop
     * @return delay in milliseconds, -1 if no expiry information available
     */
    public long getRateLimitExpirationInMillis(RetrofitError error) {
        // Needs an error that has a response, such as one isRateLimited accepts.
        long expirationInMillis = -1;
        List<Header> headers = error.getResponse().getHeaders();
        if (headers != null) {
            String dateHeaderStr = null;
            String resetHeaderStr = null;
            for (Header header : headers) {
                // Names are lowercased, so matching ignores case. If a header repeats, its last
                // value wins.
                String headerName = header.getName().toLowerCase();
                if (DATE_HEADER.equals(headerName)) {
                    dateHeaderStr = header.getValue();
                } else if (RATE_LIMIT_RESET.equals(headerName)) {
                    resetHeaderStr = header.getValue();
                }
            }

            if (dateHeaderStr != null && resetHeaderStr != null) {
                try {
                    Date dateHeader = RFC2616_FORMAT.parse(dateHeaderStr);
                    // Both values are compared in whole epoch seconds, and x-ratelimit-reset is
                    // read as a seconds timestamp.
                    long dateHeaderInSeconds = dateHeader.getTime() / MILLIS_IN_A_SECOND;
                    long resetHeader = Integer.parseInt(resetHeaderStr);
                    if (dateHeaderInSeconds < resetHeader) {
                        // Example: date 1000 s and reset 1030 s give (30 + 5) * 1000 = 35000 ms. A
                        // reset at or before the date leaves -1.
                        expirationInMillis = (resetHeader - dateHeaderInSeconds + RATE_LIMIT_SLOP_SECONDS) * MILLIS_IN_A_SECOND;
                    }
                } catch (ParseException e) {
                    Sawyer.e(TAG, e, "Failed to parse rate-limit header");
                }
            }
        }
        return expirationInMillis;
    }
}
