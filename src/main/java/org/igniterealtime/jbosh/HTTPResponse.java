package org.igniterealtime.jbosh;

/**
 * HTTP response encapsulation interface, for processing body elements
 * received as part of an HTTP response.
 */
public interface HTTPResponse {

    /**
     * Returns the HTTP status code for the response.
     * This method blocks until the HTTP request completes.
     *
     * @return HTTP status code
     * @throws InterruptedException On interruption of request
     * @throws BOSHException On HTTP or other error
     */
     int getHTTPStatus() throws InterruptedException, BOSHException;

    /**
     * Returns the resulting body for the request. This method blocks
     * until the HTTP request completes.
     *
     * @return body
     * @throws InterruptedException On interruption of request
     * @throws BOSHException On HTTP or other error
     */
     AbstractBody getBody() throws InterruptedException, BOSHException;

}
