/*
 * Forwards user listing, profile, messaging, photo and sharing calls to the underlying
 * UserService, composing the shared transform onto each returned Observable. No arguments are
 * changed, checked or defaulted here, and no result is cached. Every method is a single delegation
 * followed by compose, so any behaviour beyond the transform comes from the underlying service.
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
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public class SmartUserService implements UserService {
    private final TransformGenerator transformGenerator;

    /**
     * Fixed at construction; every method delegates to it.
     */
    private final UserService retrofitService;

    private SmartUserService(final UserService retrofitService, final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers hold only a UserService.
     */
    public static UserService from(final UserService retrofitService,
                                   final TransformGenerator transformGenerator) {
        return new SmartUserService(retrofitService, transformGenerator);
    }

    /**
     * startIndex precedes maxResults here, the same order as in the underlying getAll; the include
     * flags are forwarded unchanged.
     */
    @Override
    public Observable<ResponseCollection<User>> getAll(@Query("start-index") final int startIndex,
                    @Query("max-results") final int maxResults,
                    @Query("include-private") final boolean includePrivate,
                    @Query("include-archived") final boolean includeArchived) {
        return retrofitService.getAll(startIndex, maxResults, includePrivate, includeArchived).compose(transformGenerator.<ResponseCollection<User>>getTransform());
    }

    /**
     * Single user by numeric id.
     */
    @Override public Observable<User> get(@Path("id") final int userId) {
        return retrofitService.get(userId).compose(transformGenerator.<User>getTransform());
    }

    /**
     * Creation emits the resulting User, after the transform, rather than Void.
     */
    @Override public Observable<User> create(@Body final UserCreateRequest userCreateRequest) {
        return retrofitService.create(userCreateRequest).compose(transformGenerator.<User>getTransform());
    }

    /**
     * Only completion or an error is reported; the updated user is not emitted.
     */
    @Override public Observable<Void> update(@Path("id") final int id, @Body final UserUpdateRequest request) {
        return retrofitService.update(id, request)
              .compose(transformGenerator.<Void>getTransform());
    }

    @Override public Observable<Void> delete(@Path("id") final int id) {
        return retrofitService.delete(id)
              .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * userId fills the id path value; timezone and notBefore pass through as strings.
     */
    @Override public Observable<ResponseCollection<Message>> latestMessages(
                                 @Path("id") final int userId,
                                 @Query("max-results") final int maxResults,
                                 @Query("timezone") final String timezone,
                                 @Query("not-before") final String notBefore) {
        return retrofitService.latestMessages(userId, maxResults, timezone, notBefore)
              .compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    /**
     * maxResults comes before startIndex in this signature and in the underlying call, the reverse
     * of getAll and getAutoJoinRooms.
     */
    @Override
    public Observable<ResponseCollection<Message>> getMessages(@Path("id") final int userId,
                           @Query("max-results")final int maxResults,
                           @Query("start-index") final int startIndex,
                           @Query("timezone") final String timezone,
                           @Query("reverse") final boolean reverse) {
        return retrofitService.getMessages(userId, maxResults, startIndex, timezone, reverse).compose(transformGenerator.<ResponseCollection<Message>>getTransform());
    }

    /**
     * mid is the message id as a String, and id is the user's numeric id.
     */
    @Override
    public Observable<MessageResponse> getMessage(@Path("id") final int id, @Path("mid") final String mid, @Query("timezone") final String timezone) {
        return retrofitService.getMessage(id, mid, timezone).compose(transformGenerator.<MessageResponse>getTransform());
    }
    
    /**
     * Emits the UUID the underlying call returns, after the transform.
     */
    @Override public Observable<UUID> sendMessage(
                                  @Path("id") final int userId,
                                  @Body final UserMessageRequest messageRequest) {
        return retrofitService.sendMessage(userId, messageRequest)
                .compose(transformGenerator.<UUID>getTransform());
    }

    /**
     * Paged like getAll, with startIndex before maxResults; no extra pages are fetched
     * automatically.
     */
    @Override public Observable<ResponseCollection<Room>>  getAutoJoinRooms(@Path("id") final int id,
                                                                            @Query("start-index") final int startIndex,
                                                                            @Query("max-results") final int maxResults) {
        return retrofitService.getAutoJoinRooms(id, startIndex, maxResults)
                .compose(transformGenerator.<ResponseCollection<Room>>getTransform());
    }

    /**
     * The photo request body is forwarded as given.
     */
    @Override public Observable<Void> updatePhoto(@Path("id") final int id, @Body final UserPhotoUpdateRequest request) {
        return retrofitService.updatePhoto(id, request)
               .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Takes only the user id; the Void result signals completion or an error.
     */
    @Override public Observable<Void> deletePhoto(@Path("id") final int id) {
        return retrofitService.deletePhoto(id)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * The metadata and file parts are forwarded to the underlying multipart call unchanged.
     */
    @Override public Observable<Void> shareFile(
                                 @Path("id") final int id,
                                 @Part("metadata")final FileShareDescription fileDescription,
                                 @Part("file") final TypedFile file) {
        return retrofitService.shareFile(id, fileDescription, file)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * The link request body is passed through; only completion or an error is reported.
     */
    @Override public Observable<Void> shareLink(
                                         @Path("id") final int id,
                                         @Body final LinkMessageRequest linkRequest) {
        return retrofitService.shareLink(id, linkRequest)
                .compose(transformGenerator.<Void>getTransform());
    }
}
