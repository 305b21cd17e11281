package com.renrivik.renderEngine;

import java.io.IOException;

/**
 * Downloads binary content like images.
 */
public interface BinaryDownloader {

    /**
     * Perform a download to retrieve bytes
     *
     * @param urlString a raw String representation of the URL
     *
     * @return a byte array
     */
    public byte[] download(String urlString) throws IOException;


}
