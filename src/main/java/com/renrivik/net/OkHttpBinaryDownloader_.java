/*
 * Builds a fresh OkHttpBinaryDownloader on every getInstance_ call, so each caller gets its own
 * downloader holding the context it passed.
 */
package com.renrivik.net;

public final class OkHttpBinaryDownloader_
        extends OkHttpBinaryDownloader
{

    private android.content.Context context_;

    private OkHttpBinaryDownloader_(android.content.Context context) {
        context_ = context;
        init_();
    }

    public static OkHttpBinaryDownloader_ getInstance_(android.content.Context context) {
        return new OkHttpBinaryDownloader_(context);
    }

    private void init_() {
    }

    /**
     * Swaps the held context and reruns init_, which has an empty body.
     */
    public void rebind(android.content.Context context) {
        context_ = context;
        init_();
    }

}
