package com.renrivik.render;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.extensions.FileExtension;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.util.IntentUtils;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Wraps a file in a {@link ClickableSpan} so that when it is clicked, it resolves a signed file url
 * if the file has no url yet and delegates to {@link IntentUtils#openFileViewer}
 */
public class FileViewerSpan extends ClickableSpan {

    private static final String TAG = "FileViewerSpan";

    @Inject FileUrlResolver urlResolver;

    private final FileExtension file;
    /**
     * Holds the pending signed-url request so unsubscribeCallback can cancel it. It is only set
     * when the file has no url, and each such click overwrites it with a new request.
     */
    private Subscription linkSub;

    public FileViewerSpan(final Context context, final FileExtension file) {
        this.file = file;
        // Fills urlResolver, which onClick needs whenever file.url is null.
        RenriVikApplication.getComponent(context).inject(this);
    }

    /**
     * Launch an intent to view the file
     *
     * @param widget the clicked view, used for its context
     */
    @Override
    public void onClick(final View widget) {
        final Context context = widget.getContext();

        // A null url means a signed url must be fetched first; otherwise the stored url is opened
        // at once.
        if (file.url == null) {
            // The fetch runs on the io scheduler and the result arrives on the main thread, where
            // the Toast and the viewer intent are started.
            unsubscribeCallback();
            this.linkSub = urlResolver.getSignedFileUrl(context, file.getId(), false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SignedFileResponse>() {
                        @Override
                        public void call(SignedFileResponse response) {
                            // TODO should we do something more than show a toast if there's an error?
                            if (response.error != null) {
                                Sawyer.e(TAG, "error fetching signed file URL: %s", response.error);
                                Toast.makeText(
                                        context,
                                        response.error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                IntentUtils.openFileViewer(context, response.tempUrl, response.externalUrl);
                            }
                        }
                    });
        } else {
            IntentUtils.openFileViewer(context, file.url);
        }
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps ClickableSpan's link colour but drops its underline.
        ds.setUnderlineText(false);
    }

    /**
     * Cancels a pending url fetch so no toast or viewer follows. A second call does nothing, since
     * linkSub is cleared.
     */
    public void unsubscribeCallback() {
        if (this.linkSub != null) {
            this.linkSub.unsubscribe();
            this.linkSub = null;
        }
    }
};
