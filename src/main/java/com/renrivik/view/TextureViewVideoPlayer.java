package com.renrivik.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.atlassian.android.core.logging.Sawyer;

import java.io.IOException;

/**
 * TextureView that plays a video from a url, muted and looping, like an animated preview. Playback
 * starts once both the url and the surface are there, and stops when the surface goes away.
 */
public class TextureViewVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = TextureViewVideoPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;

    public TextureViewVideoPlayer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureViewVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureViewVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void play(String url) {
        this.url = url;
        start();
    }

    private void start() {
        release();
        if (url == null || surface == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Cannot play %s", url);
            release();
            return;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
