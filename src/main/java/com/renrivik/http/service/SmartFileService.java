/*
 * Forwards signed-file-URL requests to the underlying FileService and applies the shared transform
 * to each result, adding no logic of its own.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.SignedFileResponse;

import retrofit.http.Path;

import rx.Observable;

public class SmartFileService implements FileService {

    private final FileService _passthroughService;
    private final TransformGenerator _transformGenerator;

    private SmartFileService(final FileService passthroughService,
                             final TransformGenerator transformGenerator) {
        this._passthroughService = passthroughService;
        this._transformGenerator = transformGenerator;
    }

    public static FileService from(final FileService passthroughService,
                                   final TransformGenerator transformGenerator) {

        return new SmartFileService(passthroughService, transformGenerator);
    }

    /**
     * id and thumbnail are passed unchanged; the transform is composed onto the Observable the
     * underlying service returns, so it sees every item and error from that call.
     */
    @Override
    public Observable<SignedFileResponse> getSignedFileUrl(@Path("id") final String id,
                                                           @Path("thumbnail") final boolean thumbnail) {

        return _passthroughService.getSignedFileUrl(id, thumbnail)
                .compose(_transformGenerator.<SignedFileResponse>getTransform());
    }

}
