package com.atlassian.fileviewerlibrary.converter;

/**
 * Settings of the conversion service client.
 */
public class Constants {

    /**
     * Base URL of the conversion service; the ticket, chunk and download paths are appended to it.
     * The service's address is not part of this code base: the reserved ".invalid" host never
     * resolves, so conversions fail with a connection error until a real address is set here.
     */
    private static final String ENDPOINT = "https://conversion.invalid";

    public static String getEndpoint() {
        return ENDPOINT;
    }

    /**
     * Names of the files the conversion service offers for download.
     */
    public interface DownloadableFilenames {
    }
}
