/*
 * Fetches hashing instructions over HTTP by appending the given path to a fixed base URL, and
 * returns the trimmed response body, or null when the request does not yield usable text.
 */
package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.HttpClient;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

import java.net.MalformedURLException;
import java.net.URL;

public class RemoteHashingInstructionsReader implements HashingInstructionsReader {

    private final String TAG = "RemoteHashing";

    private static final String S3_BUCKET = "https://analytics-config.example/config/";

    private final HttpClient httpClient;

    public RemoteHashingInstructionsReader(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public String readInstructions(String instructionsFilePath) {
        String configs = null;

        try {
            // A path that makes the combined URL unparseable ends up in the catch below and yields
            // null.
            HttpClient.Response response = httpClient.get(new URL(S3_BUCKET + instructionsFilePath));

            // Only a 200 response with a non-blank body counts; a null response, any other status
            // or a blank body leaves configs null.
            if (response != null && response.responseCode == 200 && StringUtils.isNotBlank(response.responseBody)) {
                // Trimming drops surrounding whitespace, such as a trailing newline, before the
                // text is returned.
                configs = response.responseBody.trim();
            }

        } catch (MalformedURLException e) {
            Sawyer.e(TAG, e, "Failed to parse s3 bucket URL");
        }

        return configs;
    }

}
