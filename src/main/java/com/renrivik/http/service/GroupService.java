/*
 * Fetches group details by id, and updates or removes avatars.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.Group;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface GroupService {
    @GET("/v2/group/{id}")
    Observable<Group> getGroupDetails(@Path("id") int groupId);

    /**
     * Both avatar calls hit the same /v2/room/{id}/avatar paths as RoomService and are keyed by a
     * room id.
     */
    @PUT("/v2/room/{id}/avatar")
    Observable<Void> updateAvatar(@Path("id") int roomId, @Body AvatarUpdateRequest updateRequest);

    @DELETE("/v2/room/{id}/avatar")
    Observable<Void> deleteAvatar(@Path("id") int roomId);
}
