/*
 * Turns a Bitmap into a photo-update request by PNG-compressing it and storing the Base64 text as
 * the photo. The static factory wraps that work in an Observable so it runs only when subscribed.
 */
package com.renrivik.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.renrivik.http.model.UserPhotoUpdateRequest;

import java.io.ByteArrayOutputStream;

import rx.Observable;
import rx.Subscriber;

public class BitmapUserPhotoUpdateRequest extends UserPhotoUpdateRequest {

    public BitmapUserPhotoUpdateRequest(final Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        setPhoto(Base64.encodeToString(byteArray, Base64.DEFAULT));
    }

    public static Observable<BitmapUserPhotoUpdateRequest> create(final Bitmap bitmap) {

        return Observable.create(new Observable.OnSubscribe<BitmapUserPhotoUpdateRequest>() {
            @Override
            public void call(Subscriber<? super BitmapUserPhotoUpdateRequest> subscriber) {
                // Each subscription compresses and encodes the bitmap again, then emits one
                // request and completes.
                BitmapUserPhotoUpdateRequest request = new BitmapUserPhotoUpdateRequest(bitmap);

                subscriber.onNext(request);
                subscriber.onCompleted();
            }
        });
    }
}
