/*
 * Forwards flag fetch and dismiss calls to the underlying FlagService and composes the shared
 * transform onto each result; the underlying service is fixed at construction.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FlagDismissRequest;
import com.renrivik.http.model.FlagResponse;

import retrofit.http.Body;

import rx.Observable;

public class SmartFlagService implements FlagService {
    private final TransformGenerator transformGenerator;

    private final FlagService retrofitService;

    private SmartFlagService(final FlagService retrofitService, final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers see only FlagService.
     */
    public static FlagService from(final FlagService retrofitService,
                                   final TransformGenerator transformGenerator) {
        return new SmartFlagService(retrofitService, transformGenerator);
    }

    @Override
    public Observable<FlagResponse> get() {
        return retrofitService.get().compose(transformGenerator.<FlagResponse>getTransform());
    }

    /**
     * dismissedFlags goes to the underlying call unchanged; after the transform, the Void
     * Observable signals only completion or an error.
     */
    @Override
    public Observable<Void> dismiss(@Body final FlagDismissRequest dismissedFlags) {
        return retrofitService.dismiss(dismissedFlags).compose(transformGenerator.<Void>getTransform());
    }
}
