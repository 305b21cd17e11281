/*
 * Forwards emoticon lookups to the underlying EmoticonService and composes the shared transform
 * onto every resulting Observable, so callers get the same handling as the other services; nothing
 * is cached or altered here.
 */
package com.renrivik.http.service;

import com.renrivik.model.Emoticon;
import com.renrivik.http.model.ResponseCollection;

import rx.Observable;

public class SmartEmoticonService implements EmoticonService {
    private final TransformGenerator transformGenerator;

    EmoticonService retrofitService;

    private SmartEmoticonService(final EmoticonService retrofitService,
                                 final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers depend only on EmoticonService.
     */
    public static EmoticonService from(final EmoticonService retrofitService,
                                       final TransformGenerator transformGenerator) {
        return new SmartEmoticonService(retrofitService, transformGenerator);
    }

    @Override public Observable<Emoticon> get(final int id) {
        return retrofitService.get(id).compose(transformGenerator.<Emoticon>getTransform());
    }

    /**
     * Overload that looks an emoticon up by its shortcut string instead of its numeric id; the
     * transform is applied the same way.
     */
    @Override public Observable<Emoticon> get(final String shortcut) {
        return retrofitService.get(shortcut).compose(transformGenerator.<Emoticon>getTransform());
    }

    /**
     * startIndex, maxResults and type go through unchanged.
     */
    @Override public Observable<ResponseCollection<Emoticon>> getAll(final int startIndex,
                                                                     final int maxResults,
                                                                     final Emoticon.EmoticonType type) {
        return retrofitService.getAll(startIndex, maxResults, type)
                .compose(transformGenerator.<ResponseCollection<Emoticon>>getTransform());
    }
}
