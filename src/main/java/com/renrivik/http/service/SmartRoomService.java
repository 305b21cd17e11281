/*
 * Forwards room, membership, messaging and sharing calls to the underlying RoomService and
 * composes the shared transform onto each result. Most methods pass their arguments through
 * unchanged. getParticipants is the exception: it follows each page's next link and concatenates
 * follow-up requests, so subscribers receive every participant page in order. Overloads taking an
 * int or a String id, or a user id or an email, map one to one onto the matching underlying
 * overload.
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
import com.renrivik.http.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.functions.Func1;

public class SmartRoomService implements RoomService {
    private final TransformGenerator transformGenerator;

    RoomService retrofitService;

    private SmartRoomService(final RoomService retrofitService,
                             final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers hold only a RoomService.
     */
    public static RoomService from(final RoomService retrofitService,
                                   final TransformGenerator transformGenerator) {
        return new SmartRoomService(retrofitService, transformGenerator);
    }

    /**
     * Arguments keep the order startIndex, maxResults here; getMessages and getParticipants take
     * maxResults first, so check the order when editing calls.
     */
    @Override public Observable<ResponseCollection<Room>> getAll(
                                 @Query("start-index") final int startIndex,
                                 @Query("max-results") final int maxResults,
                                 @Query("include-private") final boolean includePrivate,
                                 @Query("include-archived") final boolean includeArchived) {
        return retrofitService.getAll(startIndex, maxResults, includePrivate, includeArchived)
               .compose(transformGenerator.<ResponseCollection<Room>>getTransform());
    }

    /**
     * Single-room fetch; roomId becomes the id path value.
     */
    @Override public Observable<Room> get(@Path(value = "id") final int roomId) {
        return retrofitService.get(roomId).compose(transformGenerator.<Room>getTransform());
    }

    @Override
    public Observable<RoomCreateResponse> create(@Body final RoomCreateRequest roomCreateRequest) {
        return retrofitService.create(roomCreateRequest).compose(transformGenerator.<RoomCreateResponse>getTransform());
    }

    /**
     * Overload that also hands authToken to the underlying call; the transform is composed the
     * same way as in the one-argument create.
     */
    @Override
    public Observable<RoomCreateResponse> create(@Body final RoomCreateRequest roomCreateRequest, final String authToken) {
        return retrofitService.create(roomCreateRequest, authToken).compose(transformGenerator.<RoomCreateResponse>getTransform());
    }

    /**
     * The update request body is forwarded as given; only completion or an error comes back.
     */
    @Override public Observable<Void> update(@Path("id") final int id, @Body final RoomUpdateRequest request) {
        return retrofitService.update(id, request)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Void result: after the transform, subscribers see only completion or an error.
     */
    @Override public Observable<Void> delete(@Path("id") final int id) {
        return retrofitService.delete(id)
                .compose(transformGenerator.<Void>getTransform());
    }

    @Override public Observable<Void> updateAvatar(@Path("id") final int id, @Body final AvatarUpdateRequest request) {
        return retrofitService.updateAvatar(id, request)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Takes only the id, with no request body.
     */
    @Override public Observable<Void> deleteAvatar(@Path("id") final int id) {
        return retrofitService.deleteAvatar(id)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * notBefore and timezone are forwarded as strings, with no parsing or validation here.
     */
    @Override public Observable<ResponseCollection<Message>> latestMessages(
                                 @Path("id") final int roomId,
                                 @Query("max-results") final int maxResults,
                                 @Query("timezone") final String timezone,
                                 @Query("not-before") final String notBefore) {
        return retrofitService.latestMessages(roomId, maxResults, timezone, notBefore)
                .compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    /**
     * maxResults precedes startIndex in this signature and in the underlying call; reverse is
     * forwarded unchanged.
     */
    @Override public Observable<ResponseCollection<Message>> getMessages(@Path("id") final int roomId,
                                                                         @Query("max-results") final int maxResults,
                                                                         @Query("start-index") final int startIndex,
                                                                         @Query("timezone") final String timezone,
                                                                         @Query("reverse") final boolean reverse) {
        return retrofitService.getMessages(roomId, maxResults, startIndex, timezone, reverse).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    /**
     * messageId is a String, unlike the numeric room id.
     */
    @Override public Observable<MessageResponse> getMessage(
                                 @Path("id") final int roomId,
                                 @Path("mid") final String messageId,
                                 @Query("timezone") final String timezone) {
        return retrofitService.getMessage(roomId, messageId, timezone)
                .compose(transformGenerator.<MessageResponse>getTransform());
    }

    /**
     * Invites by numeric user id; inviteByEmail below is the email-based variant with the same
     * reason body.
     */
    @Override public Observable<Void> inviteByUserId(
                                  @Path("roomId") final int roomId,
                                  @Path("userId") final int userId,
                                  @Body final RoomInviteReason roomInvite) {
        return retrofitService.inviteByUserId(roomId, userId, roomInvite)
                .compose(transformGenerator.<Void>getTransform());
    }

    @Override public Observable<Void> inviteByEmail(
                                  @Path("roomId") final int roomId,
                                  @Path("email") final String email,
                                  @Body final RoomInviteReason roomInvite) {
        return retrofitService.inviteByEmail(roomId, email, roomInvite)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * The ignored body string is still passed through to the underlying call unchanged.
     */
    @Override public Observable<Void> addMember(@Path("roomId") final int roomId,
                                                @Path("userId") final int userId,
                                                @Body final String ignored) {
        return retrofitService.addMember(roomId, userId, ignored)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Email overload of addMember; Java picks it by the String second argument, so passing an int
     * user id selects the other one.
     */
    @Override public Observable<Void> addMember(@Path("roomId") final int roomId,
                                                @Path("email") final String email,
                                                @Body final String ignored) {
        return retrofitService.addMember(roomId, email, ignored)
                .compose(transformGenerator.<Void>getTransform());
    }

    @Override public Observable<Void> removeMember(@Path("roomId") final int roomId,
                                                   @Path("userId") final int userId,
                                                   @Body final String ignored) {
        return retrofitService.removeMember(roomId, userId, ignored)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Email overload of removeMember, selected by the String argument as with addMember.
     */
    @Override public Observable<Void> removeMember(@Path("roomId") final int roomId,
                                                   @Path("email") final String email,
                                                   @Body final String ignored) {
        return retrofitService.removeMember(roomId, email, ignored)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * startIndex comes before maxResults here, matching getAll rather than getMessages.
     */
    @Override public Observable<ResponseCollection<User>> getMembers(@Path("id") final int roomId,
                                                                     @Query("start-index") final int startIndex,
                                                                     @Query("max-results") final int maxResults) {
        return retrofitService.getMembers(roomId, startIndex, maxResults)
                .compose(transformGenerator.<ResponseCollection<User>>getTransform());
    }

    /**
     * int overload; the String overload below is used when the identifier is text.
     */
    @Override public Observable<MessageConfirmation> sendMessage(
                                                     @Path("id") final int idOrNameStr,
                                                     @Body final MessageRequest messageRequest) {
        return retrofitService.sendMessage(idOrNameStr, messageRequest)
                .compose(transformGenerator.<MessageConfirmation>getTransform());
    }

    /**
     * String overload of sendMessage; the int overload above is chosen for numeric ids.
     */
    @Override public Observable<MessageConfirmation> sendMessage(
            @Path("id") final String idOrNameStr,
            @Body final MessageRequest messageRequest) {
        return retrofitService.sendMessage(idOrNameStr, messageRequest)
                .compose(transformGenerator.<MessageConfirmation>getTransform());
    }

    /**
     * Only an int id overload exists for notifications.
     */
    @Override public Observable<Void> sendNotification(
                                         @Path("id") final int idOrNameStr,
                                         @Body final NotificationMessageRequest messageRequest) {
        return retrofitService.sendNotification(idOrNameStr, messageRequest)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Both multipart parts, metadata and file, are forwarded as given.
     */
    @Override public Observable<Void> shareFile(
                                 @Path("id") final int id,
                                @Part("metadata")final FileShareDescription fileDescription,
                                @Part("file")final TypedFile file) {
        return retrofitService.shareFile(id, fileDescription, file)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * The link request body is forwarded unchanged; Void means only completion or an error is
     * reported.
     */
    @Override public Observable<Void> shareLink(
                                         @Path("id") final int id,
                                         @Body final LinkMessageRequest linkRequest) {
        return retrofitService.shareLink(id, linkRequest)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Statistics for one room, passed straight through.
     */
    @Override public Observable<RoomStatistics> getStatistics(@Path("id") final int id) {
        return retrofitService.getStatistics(id)
                .compose(transformGenerator.<RoomStatistics>getTransform());
    }

    /**
     * The result is the raw Response rather than a model object, and it is still composed with the
     * transform.
     */
    @Override
    public Observable<Response> setTopic(@Path("id") int id, @Body RoomTopicChangeRequest roomTopicChangeRequest) {
        return retrofitService.setTopic(id, roomTopicChangeRequest)
                .compose(transformGenerator.<Response>getTransform());
    }

    /**
     * Emits one RoomParticipantResponse per page. Each page first passes through the transform,
     * then concatMap decides whether more pages follow, so pages reach the subscriber strictly in
     * request order.
     */
    @Override
    public Observable<RoomParticipantResponse> getParticipants(@Path("id") final int roomID,
                        @Query("max-results") final int maxResults,
                        @Query("start-index") final int currentStartIndex,
                        @Query("include-offline") final boolean includeOffline) {
        return retrofitService.getParticipants(roomID, maxResults, currentStartIndex, includeOffline).compose(transformGenerator.<RoomParticipantResponse>getTransform()).concatMap(new Func1<RoomParticipantResponse, Observable<RoomParticipantResponse>>() {
            @Override
            public Observable<RoomParticipantResponse> call(final RoomParticipantResponse roomParticipantResponse) {
                // A page without links, or with a null next link, is the last one and ends the
                // chain.
                if (roomParticipantResponse.links != null && roomParticipantResponse.links.next != null) {
                    try {
                        // The start-index for the next request is taken from the next link's query
                        // string rather than computed from maxResults. For a next link ending in
                        // ?start-index=50&max-results=50, queryMap holds start-index -> 50, and
                        // the next call starts at 50.
                        final Map<String, String> queryMap = URLUtils.splitQuery(new URL(roomParticipantResponse.links.next));
                        // Param will look like start-index=xxx
                        final int nextStartIndex = Integer.parseInt(queryMap.get("start-index"));
                        // Emits the current page, then calls getParticipants again with the same
                        // room, maxResults and includeOffline. concatWith subscribes to that
                        // follow-up only after this page is emitted, so the chain continues until
                        // a page has no next link. A start-index that isn't a whole number makes
                        // Integer.parseInt throw NumberFormatException, which isn't caught here
                        // and reaches the subscriber as an error.
                        return Observable.just(roomParticipantResponse).concatWith(getParticipants(roomID, maxResults, nextStartIndex, includeOffline));
                    } catch (MalformedURLException | UnsupportedEncodingException e) {
                        // A next link that can't be parsed as a URL or decoded stops paging: this
                        // page is emitted alone and the stream completes.
                        return Observable.just(roomParticipantResponse);
                    }
                } else {
                    return Observable.just(roomParticipantResponse);
                }
            }
        });
    }
}
