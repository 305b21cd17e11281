/*
 * Retrofit declarations for the room API: creation, lookup and paging, updates, avatars, topics,
 * members and participants, invitations, message history, sending, sharing and statistics. Each
 * call returns an RxJava observable. Void results mean only completion or error is of interest.
 * Raw Response results leave the status and body to the caller. Several overloads share one path
 * template and differ only in whether an int id or a String fills a path slot. The nested
 * DeleteWithBody annotation supplies a DELETE that can carry a body.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.FileShareDescription;
import com.renrivik.http.model.LinkMessageRequest;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.MessageResponse;
import com.renrivik.http.model.NotificationMessageRequest;
import com.renrivik.http.model.ResponseCollection;
import com.renrivik.http.model.Room;
import com.renrivik.http.model.RoomCreateRequest;
import com.renrivik.http.model.RoomCreateResponse;
import com.renrivik.http.model.RoomInviteReason;
import com.renrivik.http.model.RoomParticipantResponse;
import com.renrivik.http.model.RoomStatistics;
import com.renrivik.http.model.RoomTopicChangeRequest;
import com.renrivik.http.model.RoomUpdateRequest;
import com.renrivik.http.model.User;

import retrofit.client.Response;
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
import retrofit.http.RestMethod;
import retrofit.mime.TypedFile;

import rx.Observable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface RoomService {

    /**
     * This overload adds an expand query whose value is passed through unchanged.
     */
    @POST("/v2/room")
    Observable<RoomCreateResponse> create(@Body RoomCreateRequest roomCreateRequest,
                                          @Query("expand") String options);

    /**
     * Same endpoint without the expand query.
     */
    @POST("/v2/room")
    Observable<RoomCreateResponse> create(@Body RoomCreateRequest roomCreateRequest);


    @GET("/v2/room/{id}")
    Observable<Room> get(@Path("id") int id);

    /**
     * Paging uses start-index and max-results. The last flag maps to include-archived, even though
     * the parameter name also covers deactivated rooms.
     */
    @GET("/v2/room")
    Observable<ResponseCollection<Room>> getAll(@Query("start-index") int startIndex,
                                                @Query("max-results") int maxResults,
                                                @Query("include-private") boolean includePrivate,
                                                @Query("include-archived") boolean includeArchivedAndDeactivated);

    /**
     * Replaces the room's settings with the request body; only completion or failure is reported.
     */
    @PUT("/v2/room/{id}")
    Observable<Void> update(@Path("id") int id, @Body RoomUpdateRequest roomUpdateRequest);

    @DELETE("/v2/room/{id}")
    Observable<Void> delete(@Path("id") int id);

    /**
     * Same avatar paths as GroupService.
     */
    @PUT("/v2/room/{id}/avatar")
    Observable<Void> updateAvatar(@Path("id") int roomId, @Body AvatarUpdateRequest updateRequest);

    @DELETE("/v2/room/{id}/avatar")
    Observable<Void> deleteAvatar(@Path("id") int roomId);

    /**
     * Change the topic on a room.
     * Note: The response body for a failed request will be a JSON object containing a `error`
     * element with a `message` element within it explaining what went wrong.
     * See {@link com.renrivik.http.model.room.RoomTopicErrorContainer} and
     * {@link com.renrivik.http.model.room.RoomTopicError};
     *
     * @param roomId         The room id
     * @param updateRequest  The data for the topic
     * @return a Success/Fail event, with the error body if response code indicates failure
     */
    @PUT("/v2/room/{id}/topic")
    Observable<Response> setTopic(@Path("id") int roomId, @Body RoomTopicChangeRequest updateRequest);


    /**
     * Arguments come in the order roomId, startIndex, maxResults.
     */
    @GET("/v2/room/{id}/member")
    Observable<ResponseCollection<User>> getMembers(@Path("id") int roomId, @Query("start-index") int startIndex, @Query("max-results") int maxResults);

    /**
     * Here maxResults comes before startIndex, the reverse of getMembers. Swapping the ints
     * compiles but sends the wrong paging values.
     */
    @GET("/v2/room/{id}/participant")
    Observable<RoomParticipantResponse> getParticipants(@Path("id") int roomId,
                                                        @Query("max-results") int maxResults,
                                                        @Query("start-index") int startIndex,
                                                        @Query("include-offline") boolean includeOffline);

    /**
     * Fills the member slot with a numeric user id.
     */
    @PUT("/v2/room/{roomId}/member/{userId}")
    Observable<Void> addMember(@Path("roomId") int roomId,
                               @Path("userId") int userId,
                               @Body() String emptyString);

    /**
     * Same endpoint with an email in the member slot. Which overload runs depends on the
     * argument's static type.
     */
    @PUT("/v2/room/{roomId}/member/{email}")
    Observable<Void> addMember(@Path("roomId") int roomId,
                               @Path("email") String email,
                               @Body() String emptyString);

    /**
     * The invite reason goes as the body, and the user is named by id in the path.
     */
    @POST("/v2/room/{roomId}/invite/{userId}")
    Observable<Void> inviteByUserId(@Path("roomId") int roomId,
                                    @Path("userId") int userId,
                                    @Body RoomInviteReason inviteReason);

    /**
     * Same as inviteByUserId, but the path names the invitee by email.
     */
    @POST("/v2/room/{roomId}/invite/{email}")
    Observable<Void> inviteByEmail(@Path("roomId") int roomId,
                                   @Path("email") String email,
                                   @Body RoomInviteReason inviteReason);

    /**
     * DELETE request that is allowed to carry a body.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface DeleteWithBody {
        String value();
    }

    /**
     * The body argument is required by the signature and sent as given.
     */
    @DeleteWithBody("/v2/room/{roomId}/member/{userId}")
    Observable<Void> removeMember(@Path("roomId") int roomId, @Path("userId") int userId, @Body String body);

    /**
     * Email variant of removeMember, with the same body requirement.
     */
    @DeleteWithBody("/v2/room/{roomId}/member/{email}")
    Observable<Void> removeMember(@Path("roomId") int roomId, @Path("email") String email, @Body String body);

    /**
     * timezone and not-before are sent as plain strings with no parsing on this side.
     */
    @GET("/v2/room/{id}/history/latest")
    Observable<ResponseCollection<Message>> latestMessages(@Path("id") int roomId,
                                                           @Query("max-results") int maxResults,
                                                           @Query("timezone") String timezone,
                                                           @Query("not-before") String notBefore);

    /**
     * Fetches one message by its message id within the room's history.
     */
    @GET("/v2/room/{id}/history/{mid}")
    Observable<MessageResponse> getMessage(@Path("id") int roomId,
                                           @Path("mid") String messageId,
                                           @Query("timezone") String timezone);

    /**
     * The reverse flag is passed straight through as the "reverse" query value.
     */
    @GET("/v2/room/{id}/history")
    Observable<ResponseCollection<Message>> getMessages(@Path("id") int roomId,
                                                        @Query("max-results") int maxResults,
                                                        @Query("start-index") int startIndex,
                                                        @Query("timezone") String timezone,
                                                        @Query("reverse") boolean reverse);

    /**
     * String-id overload. Both sendMessage variants fill the same path slot.
     */
    @POST("/v2/room/{id}/message")
    Observable<MessageConfirmation> sendMessage(@Path("id") String roomId, @Body MessageRequest messageRequest);

    /**
     * Int-id overload of sendMessage; it posts the same MessageRequest body to the same path.
     */
    @POST("/v2/room/{id}/message")
    Observable<MessageConfirmation> sendMessage(@Path("id") int roomId, @Body MessageRequest messageRequest);

    /**
     * Posts a link-sharing request; only completion or error is reported.
     */
    @POST("/v2/room/{id}/share/link")
    Observable<Void> shareLink(@Path("id") int roomId, @Body LinkMessageRequest messageRequest);

    /**
     * Posts a notification message body; only completion or error is reported.
     */
    @POST("/v2/room/{id}/notification")
    Observable<Void> sendNotification(@Path("id") int roomId, @Body NotificationMessageRequest messageRequest);

    /**
     * Two parts are sent. "metadata" goes through the converter, and "file" streams from the
     * TypedFile.
     */
    @Headers("Content-Type: multipart/related")
    @Multipart
    @POST("/v2/room/{id}/share/file")
    Observable<Void> shareFile(@Path("id") int roomId, @Part("metadata") FileShareDescription fileShareDescription, @Part("file") TypedFile file);

    /**
     * Returns the room's statistics object, looked up by room id.
     */
    @GET("/v2/room/{id}/statistics")
    Observable<RoomStatistics> getStatistics(@Path("id") int id);

}
