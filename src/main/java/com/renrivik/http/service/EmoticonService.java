/*
 * Retrofit declarations for fetching one emoticon or a paged list filtered by type.
 */
package com.renrivik.http.service;

import com.renrivik.model.Emoticon;
import com.renrivik.http.model.ResponseCollection;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface EmoticonService {

    @GET("/v2/emoticon/{shortcut}")
    Observable<Emoticon> get(@Path("shortcut") String shortcut);

    @GET("/v2/emoticon")
    Observable<ResponseCollection<Emoticon>> getAll(@Query("start-index") int startIndex,
                                                       @Query("max-results") int maxResults,
                                                       @Query("type") Emoticon.EmoticonType type);

    /**
     * This overload shares the path slot with get(String). An int argument fills it as an id, and
     * a String fills it as a shortcut.
     */
    @GET("/v2/emoticon/{id}")
    Observable<Emoticon> get(@Path("id") int id);
}
