/*
 * Forwards group detail and avatar calls to the underlying GroupService, composing the shared
 * transform onto each Observable before returning it.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.AvatarUpdateRequest;
import com.renrivik.http.model.Group;

import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;

public class SmartGroupService implements GroupService {
    private final TransformGenerator transformGenerator;

    /**
     * Underlying service that every call delegates to.
     */
    GroupService retrofitService;

    private SmartGroupService(final GroupService retrofitService,
                              final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    public static GroupService from(final GroupService retrofitService,
                                    final TransformGenerator transformGenerator) {
        return new SmartGroupService(retrofitService, transformGenerator);
    }

    /**
     * groupId is forwarded as the id path value.
     */
    @Override public Observable<Group> getGroupDetails(@Path("id") final int groupId) {
        return retrofitService.getGroupDetails(groupId)
               .compose(transformGenerator.<Group>getTransform());
    }

    /**
     * The avatar request body is forwarded unchanged; the Void Observable carries only completion
     * or an error.
     */
    @Override public Observable<Void> updateAvatar(@Path("id") final int id, @Body final AvatarUpdateRequest request) {
        return retrofitService.updateAvatar(id, request)
                      .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Same pattern as updateAvatar, but sends only the id.
     */
    @Override public Observable<Void> deleteAvatar(@Path("id") final int id) {
        return retrofitService.deleteAvatar(id)
               .compose(transformGenerator.<Void>getTransform());
    }

}
