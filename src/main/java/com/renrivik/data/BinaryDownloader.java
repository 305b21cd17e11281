package com.renrivik.data;

import rx.Observable;

/**
 * Callers in this package treat an emitted null array as a failed download.
 */
public interface BinaryDownloader {

    /**
     * Downloads bytes from the URL.  Returns an observable capable of returning
     * the downloaded image bytes, or an empty observable if the download failed.
     *
     * @return the image bytes
     */
    Observable<byte[]> download(String imgUrl);

}
