/*
 * Activity that plays a local or remote media file in a VideoView, either full-screen as video or
 * as audio with album art. onCreate resolves the file-name extras against FileHelper's original
 * and converted folders and prefers the converted file. It uses the remote URI when neither name
 * is given. A subclassed MediaController reads the mVideoPlayer flag: in video mode the controls
 * auto-hide and touches toggle them through showController, while in audio mode they stay on
 * screen. A playback error opens a dialog that finishes the activity.
 */
package com.atlassian.fileviewerlibrary.viewers;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.atlassian.fileviewerlibrary.FileViewerActivity;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.helper.FileHelper;
import com.atlassian.fileviewerlibrary.helper.MimeHelper;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

public class MediaPlayer extends FileViewerActivity {

    public static final String EXTRA_ORIGINAL_FILE = "originalFile";
    public static final String EXTRA_CONVERTED_FILE = "convertedFile";
    public static final String EXTRA_REMOTE_URI = "remoteUri";
    public static final String EXTRA_VIDEO_PLAYER = "videoPlayer";

    private VideoView mMediaPlayer;
    private MediaController mController;
    private boolean mVideoPlayer;
    private Uri mRemoteUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which comes later in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        FileHelper fileHelper = new FileHelper(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing flag reads as false, which selects audio mode.
            mVideoPlayer = bundle.getBoolean(EXTRA_VIDEO_PLAYER);
            if (bundle.getString(EXTRA_ORIGINAL_FILE) != null) {
                _originalFile = new File(fileHelper.getOriginalFileDirectory(), bundle.getString(EXTRA_ORIGINAL_FILE));
            }
            if (bundle.getString(EXTRA_CONVERTED_FILE) != null) {
                _convertedFile = new File(fileHelper.getConvertedFileDirectory(), bundle.getString(EXTRA_CONVERTED_FILE));
            }
            mRemoteUri = bundle.getParcelable(EXTRA_REMOTE_URI);
        }

        String filePath = null;
        // The converted file wins when both names are present. filePath stays null only when
        // neither is, and the remote URI is then played.
        if (_convertedFile != null) {
            filePath = _convertedFile.getAbsolutePath();
        } else if (_originalFile != null) {
            filePath = _originalFile.getAbsolutePath();
        }

        setContentView(R.layout.media_player);

        if (mVideoPlayer) {
            mMediaPlayer = (VideoView) findViewById(R.id.mediaPlayer);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
                // The bar starts hidden and gets a semi-transparent black background for when
                // showController reveals it over the video.
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#BF000000")));
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mMediaPlayer = (VideoView) findViewById(R.id.mediaPlayer);
            mMediaPlayer.setBackgroundColor(getResources().getColor(R.color.dt_light_grey_light));

            ImageView albumArt = (ImageView) findViewById(R.id.albumArt);
            albumArt.setVisibility(View.VISIBLE);

            // Audio mode needs a local path to extract artwork, so without one the activity
            // finishes instead of streaming mRemoteUri.
            if (filePath == null) {
                finish();
                return;
            }

            String mimeType = MimeHelper.getMimeType(filePath);
            // Ogg files skip the artwork lookup. For other types, an embedded picture, if present,
            // is decoded into the album art view.
            if (!mimeType.equals("application/ogg")) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(filePath);
                    byte[] artwork = mediaMetadataRetriever.getEmbeddedPicture();
                    if (artwork != null) {
                        Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(artwork, 0, artwork.length);
                        albumArt.setImageBitmap(bitmap);
                    }
                } finally {
                    // release runs even when setDataSource or getEmbeddedPicture throws, and any
                    // failure of release itself is ignored.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        // Nothing more can be freed here.
                    }
                }
            }
        }

        mController = new MediaController(this) {

            @Override
            public void setMediaPlayer(MediaPlayerControl player) {
                super.setMediaPlayer(player);
                // In audio mode the controls appear as soon as the player is attached.
                if (!mVideoPlayer) {
                    show();
                }
            }

            @Override
            public void show(int timeout) {
                if (mVideoPlayer) {
                    super.show(timeout);
                } else {
                    // Audio mode passes a 10 ms timeout, but the hide override below turns every
                    // hide into a show, so the controls stay up.
                    super.show(10);
                }
            }

            @Override
            public void hide() {
                if (!mVideoPlayer) {
                    super.show();
                } else {
                    super.hide();
                }
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back pressed while the controller handles keys closes the activity. The event is
                // still passed on afterwards.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    MediaPlayer.this.finish();
                }

                return super.dispatchKeyEvent(event);
            }
        };

        mMediaPlayer.setMediaController(mController);
        if (filePath != null) {
            mMediaPlayer.setVideoPath(filePath);
        } else {
            mMediaPlayer.setVideoURI(mRemoteUri);
        }

        mMediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                alertDialog(R.string.file_error);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        // VideoView accepts start before preparation ends and begins playing once the media is
        // ready.
        mMediaPlayer.start();
        if (mVideoPlayer) {
            showController();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mController.hide();
        mMediaPlayer.stopPlayback();
    }

    /**
     * In video mode a touch toggles the controls. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVideoPlayer) {
            showController();
        }
        return false;
    }

    public void alertDialog(int message) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(R.string.note);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        dlgBuilder.show();
    }

    /**
     * Toggles the action bar and the controls together. When showing them, the controller gets a
     * 3000 ms timeout, but the posted task hides both after 2500 ms so they vanish together.
     */
    public void showController() {
        if (mController.isShowing()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            mController.hide();
        } else {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mController.show(3000);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                    mController.hide();
                }
            }, 2500);
        }
    }
}
