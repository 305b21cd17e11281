/*
 * Declares the user endpoints of an HTTP API as a Retrofit interface, where each method is one
 * request under /v2/user and its result comes back through an rx Observable. Path placeholders
 * such as {id} are filled from @Path arguments. @Query arguments become query parameters and @Body
 * objects become the request body. Methods typed Observable<Void> give the caller only success or
 * failure, with no response body to read.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FileShareDescription;
import com.renrivik.http.model.LinkMessageRequest;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageResponse;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.http.model.Room;
import com.renrivik.http.model.User;
import com.renrivik.http.model.UserCreateRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.http.model.UserPhotoUpdateRequest;
import com.renrivik.http.model.UserUpdateRequest;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface UserService {

    /**
     * Deletes the user selected by the numeric id; callers learn only whether the call succeeded
     * or failed.
     */
    @DELETE("/v2/user/{id}")
    Observable<Void> delete(@Path("id") int id);

    @POST("/v2/user")
    Observable<User> create(@Body UserCreateRequest userCreateRequest);

    @PUT("/v2/user/{id}")
    Observable<Void> update(@Path("id") int id, @Body UserUpdateRequest userUpdateRequest);

    @GET("/v2/user/{id}")
    Observable<User> get(@Path("id") int id);

    /**
     * Pages through users: start-index is the offset and max-results is the page size. The two
     * booleans are named for rooms, but they are sent as the include-private and include-archived
     * query keys.
     */
    @GET("/v2/user")
    Observable<ResponseCollection<User>> getAll(@Query("start-index") int startIndex,
                                                @Query("max-results") int maxResults,
                                                @Query("include-private") boolean includePrivateRooms,
                                                @Query("include-archived") boolean includeArchivedRooms);

    /**
     * The response body is read as a UUID, which is returned as the result of the send.
     */
    @POST("/v2/user/{id}/message")
    Observable<UUID> sendMessage(@Path("id") int userId, @Body UserMessageRequest userMessageRequest);

    /**
     * Argument order differs from getAll: max-results comes before start-index here, so swapped
     * int arguments compile but page wrongly. reverse is sent as "true" or "false".
     */
    @GET("/v2/user/{id}/history")
    Observable<ResponseCollection<Message>> getMessages(@Path("id") int id,
                                                            @Query("max-results") int maxResults,
                                                            @Query("start-index") int startIndex,
                                                            @Query("timezone") String timezone,
                                                            @Query("reverse") boolean reverse);

    /**
     * not-before and timezone are passed through as raw strings, with no parsing or formatting on
     * this side.
     */
    @GET("/v2/user/{id}/history/latest")
    Observable<ResponseCollection<Message>> latestMessages(@Path("id") int id,
                                                           @Query("max-results") int maxResults,
                                                           @Query("timezone") String timezone,
                                                           @Query("not-before") String notBefore);

    /**
     * Pages through the user's auto-join rooms with the same start-index and max-results pair used
     * by getAll.
     */
    @GET("/v2/user/{id}/preference/auto-join")
    Observable<ResponseCollection<Room>> getAutoJoinRooms(@Path("id") int id,
                                                          @Query("start-index") int startIndex,
                                                          @Query("max-results") int maxResults);

    /**
     * id selects the user and mid the message.
     */
    @GET("/v2/user/{id}/history/{mid}")
    Observable<MessageResponse> getMessage(@Path("id") int id, @Path("mid") String mid, @Query("timezone") String timezone);

    /**
     * Sends two parts: "metadata" goes through the body converter and "file" is streamed from the
     * TypedFile. The Content-Type header is declared as multipart/related explicitly.
     */
    @Multipart
    @Headers("Content-Type: multipart/related")
    @POST("/v2/user/{id}/share/file")
    Observable<Void> shareFile(@Path("id") int userId, @Part("metadata") FileShareDescription metadata, @Part("file") TypedFile file);

    @POST("/v2/user/{id}/share/link")
    Observable<Void> shareLink(@Path("id") int userId, @Body LinkMessageRequest linkMessageRequest);

    /**
     * Replaces the user's photo with the one described by the request body; deletePhoto below
     * removes it through the same path.
     */
    @PUT("/v2/user/{id}/photo")
    Observable<Void> updatePhoto(@Path("id") int userId, @Body UserPhotoUpdateRequest request);

    @DELETE("/v2/user/{id}/photo")
    Observable<Void> deletePhoto(@Path("id") int userId);
}
