/*
 * Runs the photo change as one chain. onCreate injects dependencies, shows the current photo, asks
 * for storage permission and then opens a picker. onActivityResult passes the chosen uri to
 * upload. An Rx pipeline on the io scheduler decodes a square bitmap, sends it, then writes a
 * local copy, and finishes the activity on the main thread. pickerShown and pendingUpload survive
 * recreation through the saved state, so a recreated activity neither reopens the picker nor loses
 * an upload that was running.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.widget.ImageView;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.model.RenriVikSession;
import com.renrivik.net.BitmapUserPhotoUpdateRequest;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Changes the signed-in user's photo: shows the current one (the intent's data), lets the user
 * pick a picture, uploads it as a square PNG and returns the uri of a local copy as the result's
 * data. The profile is then refreshed from the server.
 */
public class AvatarUploadActivity extends BaseSignedInActivity {

    private static final String TAG = AvatarUploadActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Edge length, in pixels, of the square bitmap that is decoded and uploaded.
     */
    private static final int AVATAR_SIZE_PX = 512;
    private static final String KEY_PICKER_SHOWN = "pickerShown";
    private static final String KEY_PENDING_UPLOAD = "pendingUpload";

    @Inject HttpApi httpApi;
    @Inject BitmapSerializer bitmapSerializer;
    @Inject RenriVikXmppService xmpp;
    @Inject BitmapUtils bitmapUtils;
    @Inject PermissionRequestManager permissionRequestManager;

    private ImageView avatar;
    /**
     * True once the picker has been launched; it stops a recreated activity from asking for
     * permission and launching the picker again.
     */
    private boolean pickerShown;
    /**
     * The uri being uploaded, saved so that an activity recreated mid-upload can start the upload
     * again.
     */
    private Uri pendingUpload;
    /**
     * Held so onDestroy can stop the upload's callbacks reaching a destroyed activity.
     */
    private Subscription uploadSubscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, AvatarUploadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field is used; the permission request and upload below
        // depend on it.
        RenriVikApplication.getComponent(this).inject(this);

        avatar = new ImageView(this);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Lets a shared-element transition from the caller land on this view, provided the caller
        // uses the same name.
        ViewCompat.setTransitionName(avatar, "avatar");
        setContentView(avatar);

        Uri current = getIntent().getData();
        if (current != null) {
            // With no data uri the view stays empty until the upload finishes.
            Glide.with(this).load(current).into(avatar);
        }

        pickerShown = savedInstanceState != null && savedInstanceState.getBoolean(KEY_PICKER_SHOWN);
        Uri restoredUpload = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable(KEY_PENDING_UPLOAD) : null;
        // The earlier subscription was dropped in onDestroy, so the upload starts over from the
        // decode step.
        if (restoredUpload != null) {
            upload(restoredUpload);
        }
        // Only the first creation asks. A denial finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        if (!pickerShown) {
            permissionRequestManager.requestWriteStoragePermission(new PermissionRequestManager.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    pickImage();
                }

                @Override
                public void onPermissionDenied() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PICKER_SHOWN, pickerShown);
        outState.putParcelable(KEY_PENDING_UPLOAD, pendingUpload);
    }

    private void pickImage() {
        // Set before launching, so a save while the picker is open records it; the result still
        // arrives in onActivityResult after recreation.
        pickerShown = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A cancelled pick, or one without a uri, closes the screen with no result set.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        upload(data.getData());
    }

    private void upload(final Uri picked) {
        // Recorded before the pipeline starts so a save during the upload captures it.
        pendingUpload = picked;
        // defer delays the decode until subscription, so it runs on the io scheduler; an
        // IOException becomes an error event and reaches the error callback.
        uploadSubscription = Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                try {
                    return Observable.just(bitmapUtils.decodeSquare(getContentResolver(), picked, AVATAR_SIZE_PX));
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        })
                .flatMap(new Func1<Bitmap, Observable<Uri>>() {
                    @Override
                    public Observable<Uri> call(final Bitmap bitmap) {
                        RenriVikSession session = app.getCurrentSession();
                        // The session is read on the io thread and must exist; the user id is
                        // captured once for the request below.
                        final int userId = session.user.userId;
                        // create yields the request as an Observable, and each request is sent
                        // with updatePhoto.
                        return BitmapUserPhotoUpdateRequest.create(bitmap)
                                .flatMap(new Func1<BitmapUserPhotoUpdateRequest, Observable<Void>>() {
                                    @Override
                                    public Observable<Void> call(BitmapUserPhotoUpdateRequest request) {
                                        return httpApi.users().updatePhoto(userId, request);
                                    }
                                })
                                .toList()
                                .flatMap(new Func1<Object, Observable<Uri>>() {
                                    @Override
                                    public Observable<Uri> call(Object ignored) {
                                        return bitmapSerializer.writeImage(bitmap);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        // The session is refreshed so the rest of the app sees the new photo; the
                        // local copy's uri becomes the result data.
                        xmpp.refreshSession();
                        setResult(RESULT_OK, new Intent().setData(uri));
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.e(TAG, throwable, "Failed to upload the new avatar");
                        // When this call reports that it handled the error by returning true, the
                        // toast is skipped. The screen closes either way without a result.
                        if (!httpApi.logoutIfTokenInvalid(throwable, false)) {
                            Toast.makeText(AvatarUploadActivity.this, R.string.hc_upload_failed, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops delivery to this destroyed instance; a saved pendingUpload lets the next instance
        // redo the work.
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public String getJid() {
        // This screen shows no chat.
        return null;
    }
}
