/*
 * Forwards read-state updates and fetches to the underlying ReadStateService. The two fetch
 * methods add retryWhen with a BackoffRetry before the transform, while the two update methods are
 * sent once with no retry. Every result goes through addTransformToObservable.
 */
package com.renrivik.http.service;

import com.renrivik.http.action.BackoffRetry;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;

import rx.Observable;

public class SmartReadStateService implements ReadStateService {
    private final TransformGenerator transformGenerator;

    ReadStateService retrofitService;

    private SmartReadStateService(final ReadStateService retrofitService,
                                 final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    public static ReadStateService from(final ReadStateService retrofitService,
                                       final TransformGenerator transformGenerator) {
        return new SmartReadStateService(retrofitService, transformGenerator);
    }

    @Override public Observable<Response> updateReadState(@Body final List<ReadStateRequest.ReadStateOperation> readStateRequest) {
        // Sent once, with no retry.
        return addTransformToObservable(retrofitService.updateReadState(readStateRequest));
    }

    @Override public Observable<Response> updateAndGetReadState(@Body final List<ReadStateRequest.ReadStateOperation> readStateRequest) {
        return addTransformToObservable(retrofitService.updateAndGetReadState(readStateRequest));
    }

    @Override public Observable<ReadStateItems> getReadStateWithExpandedCounts() {
        // retryWhen sits inside the transform, so retries resubscribe to the raw call and the
        // transform sees only the final result or error.
        return addTransformToObservable(retrofitService.getReadStateWithExpandedCounts()
                .retryWhen(new BackoffRetry()));
    }

    @Override public Observable<ReadStateItems> getReadState() {
        // A new BackoffRetry instance is created on each call.
        return addTransformToObservable(retrofitService.getReadState().retryWhen(new BackoffRetry()));
    }

    private <T> Observable<T> addTransformToObservable(final Observable<T> observable) {
        // Unlike the other services, this one accepts a null generator: the Observable is then
        // returned without a transform.
        if (transformGenerator != null) {
            return observable.compose(transformGenerator.<T>getTransform());
        }
        return observable;
    }
}
