/*
 * Plays one document's audio or video with MediaPlayer; a boolean extra selects video, and an
 * optional cookie extra is sent when streaming. Setup waits for the TextureView's surface:
 * onSurfaceTextureAvailable builds the controller and player, picks a data source and prepares
 * asynchronously. onPrepared then hides the progress view, wires the controller to this activity's
 * MediaPlayerControl methods and starts playback. In video mode, taps toggle the controller, which
 * slides together with the action bar. Any player error broadcasts VIEW_ERROR and finishes the
 * activity.
 */
package com.atlassian.fileviewerlibrary.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.util.IntentUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AVPlayer extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {
    private static final String TAG = AVPlayer.class.getSimpleName();

    /**
     * Boolean extra: true selects video, while false or absent selects audio.
     */
    public static final String EXTRA_AV_PLAYER = "com.atlassian.fileviewer.avplayer";
    public static final String EXTRA_COOKIE = EXTRA_AV_PLAYER + ".cookie";

    /**
     * Created anew each time the surface becomes available; null until then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null until the surface is available, hence the null checks in the lifecycle callbacks.
     */
    private FVMediaController mediaController;
    private boolean isVideoPlayer;
    private TextureView videoView;
    private String cookie;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Sawyer.d(TAG, "Launching AV Player");
        // Window features must be requested before the content view is set, so these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Without extras, isVideoPlayer stays false and the activity runs in audio mode with
            // no cookie.
            isVideoPlayer = bundle.getBoolean(EXTRA_AV_PLAYER);
            cookie = bundle.getString(EXTRA_COOKIE, null);
        }

        setContentView(R.layout.av_player);
        ActionBar actionBar = configureToolbar(R.id.viewer_toolbar);
        gestureDetector = initGestureDetector();

        if (isVideoPlayer) {
            // fullscreen video with a translucent toolbar on top
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black_opacity80)));
        } else {
            // In audio mode the audio panel is shown instead of switching to fullscreen.
            RelativeLayout audioContent = (RelativeLayout) findViewById(R.id.audio_content);
            audioContent.setVisibility(View.VISIBLE);
        }

        setTitle(document.getViewerTitle());

        videoView = (TextureView) findViewById(R.id.video_player);
        // Player creation is deferred to onSurfaceTextureAvailable, because video needs a surface
        // to render into.
        videoView.setSurfaceTextureListener(this);
    }

    private GestureDetector initGestureDetector() {
        // A single tap toggles the controller in video mode only; the tap is reported as consumed
        // in either mode.
        return new GestureDetector(AVPlayer.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isVideoPlayer && mediaController != null) {
                    if (!mediaController.isShowing()) {
                        mediaController.show();
                    } else {
                        mediaController.hide();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });
    }

    @Override
    protected void onPause() {
        // hide(false, true) hides at once without animation, in both audio and video mode.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide(false, true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Brings the controller back after a pause, since onPause hid it.
        if (mediaController != null && !mediaController.isShowing()) {
            mediaController.show();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: controller hidden, player stopped, then released. stop() throws
        // IllegalStateException in states such as before preparation, so the error is logged and
        // release still runs.
        if (mediaController != null) {
            mediaController.hide(false, true);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Sawyer.d(TAG, "MediaPlayer could not be stopped in its current state");
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, which drives the tap toggle.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Sawyer.d(TAG, "MediaPlayer prepared");
        // Audio mode has nothing to draw, so the texture view is removed from layout.
        if (!isVideoPlayer) {
            videoView.setVisibility(View.GONE);
        } else {
            scaleVideo();
        }

        View progressView = findViewById(R.id.viewer_progress);
        progressView.setVisibility(View.GONE);

        // plumbing for methods forwarding
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.media_content));

        // Enabling and showing are posted to a later pass of the main looper, after the player and
        // anchor have been set. Audio uses a 0 timeout so the controls stay up; video uses the
        // animated show.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mediaController.setEnabled(true);

                if (!isVideoPlayer) {
                    mediaController.show(0);
                } else {
                    mediaController.show();
                }
            }
        });

        // Playback starts right away; the posted show runs afterward.
        mp.start();
    }

    /**
     * Fits the video inside the screen, keeping its aspect ratio, and centers it by transforming
     * the stretched texture. Example: a 1080x1920 screen with a 1920x1080 video gives ratio 0.5625
     * and height 607; 1920 > 607, so the size is 1080x607 with yoff (1920-607)/2 = 656. A
     * 1920x1080 screen with a 1080x1920 video takes the else branch: 1080x1080/1.777 gives 607
     * wide with xoff 656.
     */
    private void scaleVideo() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        int newwidth;
        int newheight;
        double aspectRatio = (double) videoHeight / (double) videoWidth;
        if (screenHeight > (int) (screenWidth * aspectRatio)) {
            newwidth = screenWidth;
            newheight = (int) (screenWidth * aspectRatio);
        } else {
            newwidth = (int) (screenHeight / aspectRatio);
            newheight = screenHeight;
        }
        int xoff = (screenWidth - newwidth) / 2;
        int yoff = (screenHeight - newheight) / 2;

        Matrix txform = new Matrix();
        videoView.getTransform(txform);
        // setScale replaces the matrix read back from the view, so repeated calls do not compound.
        txform.setScale((float) newwidth / (float) screenWidth, (float) newheight / (float) screenHeight);
        txform.postTranslate(xoff, yoff);
        videoView.setTransform(txform);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Buffering isn't tracked, so the controller always sees 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Re-fits the video when the activity handles a configuration change such as rotation itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isVideoPlayer) {
            scaleVideo();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface is attached to the player only in video mode.
        Surface videoSurface = new Surface(surface);

        mediaController = new FVMediaController(this);

        // Releases any player left from an earlier surface before creating a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);

        // Prefers the converted copy, then the original; null when neither is on disk, in which
        // case the URL is streamed below.
        String path = document.getLocalPath();
        if (!isVideoPlayer) {
            ImageView artwork = (ImageView) findViewById(R.id.audio_artwork);
            artwork.setVisibility(View.VISIBLE);
            // Embedded artwork is read only from a local file that is not Ogg; when there is no
            // picture, the artwork view is shown with whatever image it already has.
            if (!(document.getMimeType().equals("application/ogg")) && path != null) {
                MediaMetadataRetriever audioMeta = new MediaMetadataRetriever();
                audioMeta.setDataSource(path);
                byte[] artworkImage = audioMeta.getEmbeddedPicture();
                // release() declares a checked IOException here, and it is only printed.
                try {
                    audioMeta.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (artworkImage != null) {
                    Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(artworkImage, 0, artworkImage.length);
                    artwork.setImageBitmap(bitmap);
                }
            }
        } else {
            mediaPlayer.setSurface(videoSurface);
        }

        // A local copy (converted, then original) is preferred. Otherwise the URL is streamed,
        // with the cookie sent as a Cookie header when one was passed. A setDataSource failure is
        // logged and reported as a playback error.
        try {
            if (path != null) {
                mediaPlayer.setDataSource(path);
            } else {
                Uri url = document.getUrl();
                if (cookie != null) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", cookie);
                    mediaPlayer.setDataSource(getApplicationContext(), url, headers);
                } else {
                    mediaPlayer.setDataSource(getApplicationContext(), url);
                }
            }
            // Preparation finishes later in onPrepared, or in onError when it fails.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A data source failure goes through the same path as a player error, so the user sees
            // VIEW_ERROR.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Reports the failure for this viewer instance and closes the activity. Returning true marks
     * the error as handled, so MediaPlayer does not go on to call a completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        IntentUtils.sendErrorBroadcast(this, instanceId, FileViewerError.VIEW_ERROR);
        finish();
        return true;
    }

    /**
     * Makes the controller slide together with the action bar in video mode, while audio mode
     * keeps the stock behavior.
     */
    private class FVMediaController extends MediaController {
        public FVMediaController(Context context) {
            super(context);
        }

        @Override
        public void hide() {
            // In audio mode this call does nothing, so the stock auto-hide never removes the audio
            // controls; in video mode it animates away.
            hide(isVideoPlayer, false);
        }

        /**
         * Trace: (video, false) animates; (false, true) calls the stock hide at once in any mode;
         * in audio mode with isAnimationNeeded false, nothing happens.
         */
        public void hide(boolean isPlayer, boolean isAnimationNeeded) {
            if (isVideoPlayer || isAnimationNeeded) {
                if (isPlayer) {
                    hideWithAnimation();
                } else {
                    super.hide();
                }
            }
        }

        public void hideWithAnimation() {
            ArrayList<ObjectAnimator> mediaControllerAnimators = new ArrayList<>();
            // Slides the controller down by its own height while the action bar is hidden
            // alongside.
            float mediaControllerAnimation[] = {0f, mediaController.getHeight()};
            ObjectAnimator mcoa = ObjectAnimator.ofFloat(mediaController, "translationY", mediaControllerAnimation);
            mediaControllerAnimators.add(mcoa);
            toggleActionBarVisibility(false, mediaControllerAnimators, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The real hide happens only after the slide ends; the listener then removes
                    // itself.
                    hide(false, true);
                    animation.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        public void showWithAnimation() {
            ArrayList<ObjectAnimator> mediaControllerAnimators = new ArrayList<>();
            // Starts from the current offset, so a show during a partial hide slides back from
            // where it is.
            float mediaControllerAnimation[] = {mediaController.getTranslationY(), 0f};
            ObjectAnimator mcoa = ObjectAnimator.ofFloat(mediaController, "translationY", mediaControllerAnimation);
            mediaControllerAnimators.add(mcoa);
            toggleActionBarVisibility(true, mediaControllerAnimators, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The controller is made visible as the slide begins, so the slide back up is
                    // seen.
                    show(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        @Override
        public void show() {
            // Video mode animates; audio mode uses the stock show.
            show(isVideoPlayer);
        }

        public void show(boolean isPlayer) {
            if (isPlayer) {
                showWithAnimation();
            } else {
                super.show();
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back while the controller has focus closes the activity; the event is still passed
            // to the base handler.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
