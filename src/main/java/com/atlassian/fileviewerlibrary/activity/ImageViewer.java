/*
 * Full-screen image viewer built on the base activity. Once the base class has read the document,
 * it measures the GPU's largest texture size and has Glide load the document path into a zoomable
 * ImageViewTouch: from the network if the path starts with http, and from a File otherwise. Both
 * loads apply ImageConstraintTransformation with that size limit and share one listener. On
 * success the listener hides the spinner; on failure it sends a view-error broadcast and closes
 * the activity. A single tap toggles the toolbar using the base class animation.
 */
package com.atlassian.fileviewerlibrary.activity;

import android.opengl.GLES10;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.glide.ImageConstraintTransformation;
import com.atlassian.fileviewerlibrary.util.IntentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Image viewer that uses {@link it.sephiroth.android.library.imagezoom.ImageViewTouch} to display images and
 * support Pinch-to-zoom, and handles different image sizes
 */
public class ImageViewer extends BaseActivity implements ImageViewTouch.OnImageViewTouchSingleTapListener {
    private static final String TAG = ImageViewer.class.getSimpleName();

    private RelativeLayout imageProgress;
    private ImageViewTouch imageViewTouch;
    /**
     * Holds the result of configureToolbar; while it is null, taps never toggle the toolbar.
     */
    private ActionBar actionBar;

    /**
     * Records the last requested state and flips at once, before the animation finishes.
     */
    private boolean hiddenActionBar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Sawyer.d(TAG, "Launching ImageViewer");

        // These must run before the base onCreate, because that call looks up the content view and
        // so installs the window decor, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Measured before any load starts; it is 0 when no EGL config matched.
        final int maxTextureSize = getMaxTextureSize();
        final String mediaPath = document.getPath();

        this.setTitle(document.getViewerTitle());

        setContentView(R.layout.image_viewer);
        imageProgress = (RelativeLayout) this.findViewById(R.id.viewer_progress);
        imageViewTouch = (ImageViewTouch) this.findViewById(R.id.image_viewer);
        imageViewTouch.setSingleTapListener(this);

        actionBar = configureToolbar(R.id.viewer_toolbar);

        // A null path starts no load.
        if (mediaPath != null) {
            // This is a prefix check, so https paths also match; any other path goes to the File
            // loader.
            if (mediaPath.startsWith("http")) {
                loadRemoteImage(mediaPath, maxTextureSize);
            } else {
                loadLocalImage(mediaPath, maxTextureSize);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the tap listener that points back to this activity before teardown.
        imageViewTouch.setSingleTapListener(null);
        super.onDestroy();
    }

    private RequestListener<Object, GlideDrawable> glideRequestListener() {
        return new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                IntentUtils.sendErrorBroadcast(ImageViewer.this, instanceId, FileViewerError.VIEW_ERROR);
                ImageViewer.this.finish();
                // Returning false leaves Glide's own failure handling in place after the error
                // broadcast and finish.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                imageProgress.setVisibility(View.INVISIBLE);
                // Returning false lets Glide set the drawable on the view as usual.
                return false;
            }
        };
    }

    private void loadLocalImage(String mediaPath, int maxTextureSize) {
        final File file = new File(mediaPath);
        Glide.with(this)
                .load(file)
                .transform(new ImageConstraintTransformation(this, mediaPath, maxTextureSize))
                .listener(glideRequestListener())
                .into(imageViewTouch);
    }

    private void loadRemoteImage(String url, int maxTextureSize) {
        Glide.with(this)
                .load(url)
                .transform(new ImageConstraintTransformation(this, url, maxTextureSize))
                .listener(glideRequestListener())
                .into(imageViewTouch);
    }

    /**
     * Retrieves the GPU's max texture size
     */
    private int getMaxTextureSize() {
        int maxTextureSize;

        // A context must be current for glGetIntegerv, so a throwaway 64x64 pbuffer and a version
        // 1 context exist only to make one current.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] vers = new int[2];
        egl.eglInitialize(dpy, vers);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
        // With no matching config, the display is terminated and 0 is reported.
        if (numConfig[0] == 0) {
            egl.eglTerminate(dpy);
            maxTextureSize = 0;
        } else {
            EGLConfig config = configs[0];
            int[] surfAttr = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };

            EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);
            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            int[] ctxAttrib = {
                    EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };
            EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

            egl.eglMakeCurrent(dpy, surf, surf, ctx);
            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // The context is unbound before the surface and context are destroyed, and the display
            // is terminated last.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(dpy, surf);
            egl.eglDestroyContext(dpy, ctx);
            egl.eglTerminate(dpy);

            maxTextureSize = maxSize[0];
        }

        return maxTextureSize;
    }

    @Override
    public void onSingleTapConfirmed() {
        // Without an action bar from configureToolbar, a tap does nothing.
        if(actionBar != null) {
            if (!hiddenActionBar) {
                hiddenActionBar = true;
                this.toggleActionBarVisibility(false);
            } else {
                hiddenActionBar = false;
                this.toggleActionBarVisibility(true);
            }
        }
    }
}
