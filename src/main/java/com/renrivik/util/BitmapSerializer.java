/*
 * Writes a Bitmap to a new PNG file in the app's cache directory and reports the file's Uri
 * through an Observable. Nothing is written until subscription, and each subscription writes a
 * separate file.
 */
package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func0;

public class BitmapSerializer {

    private static final String TAG = "BitmapSerializer";

    private final Context context;

    public BitmapSerializer(Context context) {
        this.context = context;
    }

    public Observable<Uri> writeImage(final Bitmap image) {
        return Observable.defer(new Func0<Observable<Uri>>() {
            @Override
            public Observable<Uri> call() {
                // A random UUID name, with no extension, keeps files from different calls apart.
                File imageFile = new File(context.getCacheDir(), UUID.randomUUID().toString());
                Uri imageUri = Uri.fromFile(imageFile);
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    boolean written = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    // compress returns false rather than throwing when it cannot encode, so that
                    // case becomes an IOException and shares the error path.
                    if (!written) {
                        throw new IOException("Bitmap compression failed");
                    }
                } catch (FileNotFoundException e) {
                    Sawyer.e(TAG, e, "Failed to cache image");
                    // Failures are logged and delivered as onError rather than thrown out of
                    // defer.
                    return Observable.error(e);
                } catch(IOException e) {
                    Sawyer.e(TAG, e, "Failed to cache image");
                    return Observable.error(e);
                }
                return Observable.just(imageUri).single();
            }
        });
    }


}
