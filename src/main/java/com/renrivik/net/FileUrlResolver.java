/*
 * Fetches signed download URLs for files from the HTTP API and builds the plain external file URL
 * from the stored API host. A signed-URL lookup does not end in an error: any failure becomes a
 * response whose error field carries a message, so subscribers read that field instead. Whether
 * signed files apply depends on the current session type or a feature override.
 */
package com.renrivik.net;

import android.content.Context;

import com.renrivik.FeatureManager;
import com.renrivik.R;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.ApiErrorResponse;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FileUrlResolver {
    private static final String TAG = FileUrlResolver.class.getSimpleName();
    private final FeatureManager features;
    private final HttpApi api;
    private final SessionManager sessionManager;
    private final RenriVikPrefs prefs;

    public FileUrlResolver(final FeatureManager features,
                           final HttpApi api,
                           final SessionManager sessionManager,
                           RenriVikPrefs prefs) {
        this.features = features;
        this.api = api;
        this.sessionManager = sessionManager;
        this.prefs = prefs;
    }

    /**
     * Emits the API's signed response with externalUrl filled in. On failure it emits a fresh
     * response holding the server's error message when the body can be read, and otherwise the
     * generic string resource.
     */
    public Observable<SignedFileResponse> getSignedFileUrl(final Context context, final String fileId, final boolean isThumbnail) {
        return api.files().getSignedFileUrl(fileId, isThumbnail)
                .doOnNext(new Action1<SignedFileResponse>() {
                    @Override
                    public void call(SignedFileResponse signedFileResponse) {
                        signedFileResponse.externalUrl = getExternalFileUrl(fileId);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends SignedFileResponse>>() {
                    @Override
                    public Observable<? extends SignedFileResponse> call(Throwable error) {
                        SignedFileResponse signedFileResponse = new SignedFileResponse();
                        // The generic message is set first so that it stays when the error is not
                        // a RetrofitError, when the body cannot be converted, or when it has no
                        // message.
                        signedFileResponse.error = context.getString(R.string.error_downloading_url);

                        // Body parsing is skipped when logoutIfTokenInvalid returns true, and the
                        // response then keeps the generic message.
                        if (!api.logoutIfTokenInvalid(error, false)) {
                            if (error instanceof RetrofitError) {
                                RetrofitError retrofitError = (RetrofitError) error;
                                ApiErrorResponse apiErrorResponse = null;
                                try {
                                    apiErrorResponse = (ApiErrorResponse) retrofitError.getBodyAs(ApiErrorResponse.class);
                                } catch (RuntimeException conversionFailure) {
                                    // A body that is not JSON cannot be converted either.
                                }
                                if (apiErrorResponse != null) {
                                    if (apiErrorResponse.error.message != null) {
                                        signedFileResponse.error = apiErrorResponse.error.message;
                                    }
                                }
                            }
                        }
                        return Observable.just(signedFileResponse);
                    }
                });
    }

    /**
     * Joins the stored API host and the file id into an https URL of the form host/file/id. The id
     * is neither signed nor encoded here.
     */
    public String getExternalFileUrl(String fileId) {
        return String.format("https://%s/file/%s", prefs.apiHost().get(), fileId);
    }

    public boolean areSecureFilesSupported() {

        RenriVikSession currentSession = sessionManager.getCurrentSession();
        // A missing session counts as not cloud, so in that case only the feature override can
        // enable signed files.
        boolean isCloudSession = (currentSession != null && currentSession.sessionType == RenriVikSession.SessionType.CLOUD);

        return isCloudSession || features.forceSignedFiles();
    }
}
