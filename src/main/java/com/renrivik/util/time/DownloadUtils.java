package com.renrivik.util.time;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.net.OkHttpBinaryDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Downloads land in this folder of the cache directory, which the FileProvider shares.
     */
    public static final String DOWNLOAD_DIR = "downloads";

    private DownloadUtils() {}

    /**
     * Downloads the url into the cache on an io thread and emits the file on the main thread. A
     * failed download emits nothing and is shown in a snackbar on the view, when there is one.
     */
    public static Observable<File> loadFileFromUrl(Context context, String url, View view) {
        final File file = new File(new File(context.getCacheDir(), DOWNLOAD_DIR), fileName(url));
        // certificate checks as the app's other downloads make them (BinaryDownloader)
        boolean checkCertificates = ((RenriVikApplication) context.getApplicationContext()).prefs.requireCertValidation().get();
        return new OkHttpBinaryDownloader(checkCertificates ? new OkHttpClient()
                : TerriblyInsecureTrustManager.createInsecureOkhttpClient()).download(url)
                .map(bytes -> {
                    try {
                        if (bytes == null) {
                            throw new IOException("No content downloaded from " + url);
                        }
                        file.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(bytes);
                        }
                        return file;
                    } catch (IOException e) {
                        throw Exceptions.propagate(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    Sawyer.e(TAG, throwable, "Failed to download %s", url);
                    if (view != null) {
                        Snackbar.make(view, R.string.error_downloading_url, Snackbar.LENGTH_LONG).show();
                    }
                    return Observable.empty();
                });
    }

    /**
     * The last path segment of the url, so the viewer sees the file's name and extension.
     */
    private static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null || name.isEmpty() ? "download" : name;
    }
}
