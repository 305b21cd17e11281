/*
 * Plays a video in a VideoView whose surface is kept above the window and which has a
 * MediaController attached, and reports readiness and errors to a MediaViewListener. start turns a
 * "localhost/" path into a content URI under the assets provider authority, parses the option
 * string into video settings and hands the path to the view. When the player is prepared,
 * onPrepared seeks to the configured offset and, once that seek finishes, starts playback if
 * autoplay is set. The constructors do not register the prepared and error callbacks;
 * setMediaViewListener does that.
 */
package com.pspdfkit.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pspdfkit.R;

/**
 * VideoView that reports playback events to a {@link MediaViewListener} and applies
 * the video settings given in the media link options.
 */
public class MediaVideoView extends VideoView implements MediaViewController, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Receives the content-ready and content-error calls; while it is null those notifications are
     * skipped.
     */
    MediaViewListener viewListener;
    /**
     * Assigned in start and read later in onPrepared for the start offset in seconds and the
     * autoplay flag.
     */
    MediaLinkUtils.VideoSettings videoSettings;

    private MediaController mediaController;

    public MediaVideoView(Context context) {
        super(context);
        init(context);
    }

    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; the controller created here is kept so onPrepared can show
     * it.
     */
    public void init(Context context) {
        setZOrderOnTop(true);
        mediaController = new MediaController(context);
        setMediaController(mediaController);
    }

    /**
     * The prepared and error callbacks are only hooked up here, so without this call onPrepared
     * and onError never run.
     */
    public void setMediaViewListener(MediaViewListener mediaViewListener) {
        viewListener = mediaViewListener;
        setOnPreparedListener(this);
        setOnErrorListener(this);
    }

    /**
     * Example: "localhost/clip.mp4" loses its prefix and "clip.mp4" is appended, already encoded,
     * to the provider authority URI; any exception while parsing options or setting the path is
     * reported as a content error instead of being thrown.
     */
    @Override public void start(String options, String path) {
        if (path.startsWith("localhost/")) {
            final String cleanedUrl = path.replace("localhost/", "");
            final Uri contentUri = AssetsContentProvider.getAuthority(getContext()).buildUpon().appendEncodedPath(cleanedUrl).build();
            path = contentUri.toString();
        }
        try {
            videoSettings = MediaLinkUtils.getVideoSettingsFromOptions(options);
            setVideoPath(path);
        } catch (Exception exception) {
            if (viewListener != null) {
                viewListener.onContentError();
            }
        }

    }

    /**
     * Keeps the measured height but caps the width at the configured maximum media view width.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pspdf__media_view_max_width);
        if (getMeasuredWidth() > maxWidth) {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
        }
    }

    /**
     * Playback is stopped before the controller is detached.
     */
    @Override public void close() {
        stopPlayback();
        setMediaController(null);
    }

    /**
     * Returning true marks the error as handled, so VideoView does not show its own error dialog;
     * with no listener, false leaves VideoView's default handling in place.
     */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        if (viewListener != null) {
            viewListener.onContentError();
            return true;
        }
        return false;
    }

    @Override public void onPrepared(MediaPlayer mp) {
        if (viewListener != null) {
            viewListener.onContentReady();
        }
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_black));
        mediaController.show();
        // The offset is in seconds and the seek takes milliseconds, clamped to the duration: an
        // offset of 5 gives 5000 ms, but a 3000 ms video seeks to 3000.
        mp.seekTo(Math.min(mp.getDuration(), videoSettings.offset * 1000));
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override public void onSeekComplete(MediaPlayer mp) {
                // The listener removes itself so later seeks, such as the user scrubbing, do not
                // restart playback.
                mp.setOnSeekCompleteListener(null);
                if (videoSettings.autoplay) {
                    start();
                }
            }
        });
    }
}
