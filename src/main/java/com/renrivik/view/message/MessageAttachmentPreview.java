/*
 * Renders a chat message that carries a media attachment. The header, avatar, date divider, text
 * body and info row are all filled from the same message, while a reveal container shows either a
 * thumbnail image or a playing video. setMessage picks the media source: file data with a
 * thumbnail goes through downloadThumbnail, which first fetches a signed URL when the file has no
 * plain URL, and link metadata goes through setMetadata to setVideo or setImage. Taps on the image
 * or video reach onImageClick, which requests a signed URL at that moment when needed before
 * calling the media click listener. Two Rx subscriptions track in-flight URL requests and are
 * cancelled on each new message and on detach, so a reused view does not receive a stale result.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.extensions.FileExtension;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.net.CacheSafeGlideUrl;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.view.ComboAvatarViewCoordinator;
import com.renrivik.view.TextureViewVideoPlayer;

import java.util.Map;

import javax.inject.Inject;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the reveal listener so that revealing or hiding the media container is reported as a
 * view state change.
 */
public class MessageAttachmentPreview extends AbstractMessageRelativeLayout
        implements MediaPreview, MessageView, RevealView.RevealListener, ShareableMessageView, StatefulMessageView {

    private static final String TAG = "MessageAttachmentPreview";

    @BindView(R.id.headerView)
    HeaderMessageView headerView;

    @BindView(R.id.revealer)
    RevealView revealView;

    @BindView(R.id.image)
    ImageView imageView;

    @BindView(R.id.video)
    TextureViewVideoPlayer videoView;

    @BindView(R.id.message)
    CoreMessageView messageView;

    @BindView(R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @BindView(R.id.attachmentInfoView)
    MessageAttachmentInfoView attachmentInfoView;

    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(R.id.dateDivider)
    DateHeaderView dateDivider;

    /**
     * Read from dimension resources as pixel floats and truncated to int in setImage, where they
     * cap the size Glide decodes.
     */
    @BindDimen(R.dimen.message_attachment_image_max_width)
    float maxThumbnailWidth;

    @BindDimen(R.dimen.message_attachment_image_max_height)
    float maxThumbnailHeight;

    /**
     * Only the thumbnail request uses these two schedulers: network work runs on the first and
     * results arrive on the second.
     */
    @Inject
    Scheduler networkScheduler;

    @Inject
    Scheduler uiScheduler;

    @Inject
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    @Inject
    FileUrlResolver urlResolver;

    /**
     * fileSub tracks the signed URL request made on a tap, and thumbSub tracks the thumbnail
     * request; resetSubscriptions cancels and clears both.
     */
    private Subscription fileSub;
    private Subscription thumbSub;

    /**
     * Passed on by a tap when no signed URL is needed; it comes from the file data url or from the
     * metadata "url" entry.
     */
    private String fileUrl;
    /**
     * Set only when the current message has file data; onImageClick checks it to decide whether a
     * signed URL must be fetched first.
     */
    private FileExtension fileData;

    private MediaClickListener mediaClickListener;
    private StatefulMessageView.OnViewStateChangedListener stateChangedListener;

    public MessageAttachmentPreview(Context context) {
        super(context);
        initialize();
    }

    /**
     * Injection runs before inflation and binding, and setupChildren relies on the views already
     * being bound.
     */
    public void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);

        View view = inflate(getContext(), R.layout.message_attachment_preview, this);
        ButterKnife.bind(this, view);
        setupChildren();
    }

    @SuppressWarnings("ConstantConditions")
    void setupChildren() {
        revealView.setRevealListener(this);
        messageView.setAccessoryView(showMoreLessView);
    }

    /**
     * Both the image and the video are wired here, and a tap does nothing when no listener is set.
     * A file whose url is null has no usable link, so a signed one is requested first; otherwise
     * fileUrl is passed with no external URL.
     */
    @OnClick({ R.id.image, R.id.video})
    public void onImageClick(View view) {
        if (mediaClickListener != null) {
            if (fileData != null && fileData.url == null) {
                redirectToSignedUrl(view, fileData);
            } else {
                mediaClickListener.onMediaClick(view, fileUrl, null);
            }
        }
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
        attachmentInfoView.setMessage(message);

        // Resets to image mode because this view may be reused after it showed a video.
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);

        // Cancels any request from the previous message so its callback cannot overwrite this
        // message's image or trigger a click.
        resetSubscriptions();

        // File data takes priority over metadata, and only the first metadata map is used.
        if (message.fileData != null) {
            fileUrl = message.fileData.url;
            fileData = message.fileData;
            if (fileData.hasThumbnail()) {
                revealView.setVisibility(View.VISIBLE);
                downloadThumbnail(message.fileData);
            } else {
                revealView.setVisibility(View.GONE);
            }
        } else if (message.metadatas != null && message.metadatas.size() > 0) {
            fileData = null;
            revealView.setVisibility(View.VISIBLE);
            setMetadata(message.metadatas.get(0));
        }
    }

    @Override
    public void setPreviousMessage(RenriVikMessage message) {
        comboAvatarViewCoordinator.setPreviousMessage(message);
    }

    /**
     * A null url means the thumbnail must be loaded through a signed temporary URL. The
     * placeholder shows while the request runs, a success is loaded as cache-safe, and an error
     * hides the whole reveal container. When a url is present, thumbUrl is loaded directly.
     */
    private void downloadThumbnail(FileExtension fileExtension) {
        if (fileExtension.url == null) {
            imageView.setImageResource(R.drawable.loading_image);
            thumbSub = urlResolver.getSignedFileUrl(getContext(), fileExtension.getId(), true)
                    .subscribeOn(networkScheduler)
                    .observeOn(uiScheduler)
                    .subscribe(new Action1<SignedFileResponse>() {
                        @Override
                        public void call(SignedFileResponse signedFileResponse) {
                            if (signedFileResponse.error != null) {
                                Sawyer.e(TAG, "Error fetching signed file URL: %s", signedFileResponse.error);
                                revealView.setVisibility(View.GONE);
                            } else {
                                setImage(signedFileResponse.tempUrl, true);
                            }
                        }
                    });
        } else {
            setImage(fileExtension.thumbUrl, false);
        }
    }

    /**
     * Metadata with an "mp4" entry plays as video. Otherwise the "image" entry is loaded, and a
     * missing entry is passed on as null.
     */
    private void setMetadata(Map<String, String> metadata) {
        fileUrl = metadata.get("url");
        String videoUrl = metadata.get("mp4");

        if (videoUrl != null) {
            setVideo(videoUrl);
        } else {
            setImage(metadata.get("image"), false);
        }
    }

    /**
     * Wraps the URL in CacheSafeGlideUrl when it is a signed temporary URL; plain URLs go to Glide
     * as strings. Loading is bounded by the maximum thumbnail width and height.
     */
    void setImage(String url, boolean isCacheSafeUrl) {
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        Glide.with(getContext())
                .load((isCacheSafeUrl) ? new CacheSafeGlideUrl(url) : url)
                .placeholder(R.drawable.loading_image)
                .error(R.drawable.broken_image)
                .animate(android.R.anim.fade_in)
                .override((int) maxThumbnailWidth, (int) maxThumbnailHeight)
                .into(imageView);
    }

    /**
     * Swaps visibility before play so that only one media child is shown.
     */
    void setVideo(String url) {
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        videoView.play(url);
    }

    @Override
    public void onReveal(RevealView revealView) {
        if (stateChangedListener != null) {
            stateChangedListener.onRevealChanged(true);
        }
    }

    @Override
    public void onHide(RevealView revealView) {
        if (stateChangedListener != null) {
            stateChangedListener.onRevealChanged(false);
        }
    }

    /**
     * Restores text expansion through messageView, then sets the media container to revealed or
     * hidden to match the saved state.
     */
    @Override
    public void restoreState(ViewState state) {
        messageView.restoreState(state);
        if (state.isRevealed()) {
            revealView.reveal(false);
        } else {
            revealView.hide(false);
        }
    }

    /**
     * One listener receives both the reveal changes from this view and the text state changes from
     * messageView.
     */
    @Override
    public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        this.stateChangedListener = listener;
        messageView.setOnViewStateChangedListener(listener);
    }

    @Override
    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    /**
     * Cancelling here stops pending callbacks from touching a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetSubscriptions();
    }

    /**
     * Requests a signed URL at tap time on the io scheduler and handles the result on the main
     * thread. On success the temporary and external URLs both go to the click listener; on error
     * the error text is shown in a toast and logged.
     */
    private void redirectToSignedUrl(final View clickedView, FileExtension fileData) {
        fileSub = urlResolver.getSignedFileUrl(getContext(), fileData.getId(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SignedFileResponse>() {
                    @Override
                    public void call(SignedFileResponse signedFileResponse) {
                        if (signedFileResponse.error != null) {
                            Toast.makeText(getContext(), signedFileResponse.error, Toast.LENGTH_SHORT).show();
                            Sawyer.e(TAG, "error fetching authenticated file url: %s", signedFileResponse.error);
                        } else {
                            mediaClickListener.onMediaClick(clickedView, signedFileResponse.tempUrl, signedFileResponse.externalUrl);
                        }
                    }
                });
    }

    /**
     * The null checks let this run when no request is pending, and clearing the fields makes a
     * second call do nothing.
     */
    private void resetSubscriptions() {
        if (thumbSub != null) { thumbSub.unsubscribe(); thumbSub = null; }
        if (fileSub != null) { fileSub.unsubscribe(); fileSub = null; }
    }
}
