/*
 * Shows an inline camera viewfinder for attaching photos to a message, built on the
 * android.hardware.Camera API. show slides the view up and opens the back camera once the
 * animation ends. Tapping the preview starts autofocus, the switch button reopens the other
 * camera, and the expand button toggles between two fixed heights. A capture takes a JPEG, rotates
 * it according to its EXIF orientation and writes it to the public Pictures directory on an IO
 * thread, then hands the file to the listener on the main thread and restarts the preview. The
 * shared camera field is null when no camera is held, and the click, capture and restart paths
 * check it first.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.ExifUtils;
import com.renrivik.view.CroppedCameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MessageAttachmentCameraPreview extends RelativeLayout implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
  private static final String TAG = MessageAttachmentCameraPreview.class.getSimpleName();
  private static final String FOLDER_NAME = "RenriVik";
  /**
   * Uses a fixed, locale-independent pattern with milliseconds for captured file names.
   */
  private static final DateFormat NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

  @BindView(R.id.camera_surface)
  CroppedCameraPreview cameraPreview;

  @BindView(R.id.capture_button)
  ImageView captureButton;

  @BindView(R.id.camera_switch)
  ImageView cameraSwitcher;

  @BindView(R.id.camera_expand_collapse)
  ImageView expandCollapse;

  /**
   * Set by acquireCamera and cleared by releaseCamera; the null checks on it guard focus, capture
   * and preview restarts.
   */
  private Camera camera;
  /**
   * Records the last requested camera; switchCameras flips it, so it holds the request even if
   * opening that camera failed.
   */
  private boolean isFront;
  private boolean expanded;
  private ImageCaptureListener listener;

  public void setImageCaptureListener(ImageCaptureListener listener){
    this.listener = listener;
  }

  public interface ImageCaptureListener{
    void imageCaptured(File file);
  }


  public MessageAttachmentCameraPreview(Context context) {
    super(context);

    initialize(context);
  }

  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);

    initialize(context);
  }

  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);

    initialize(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    initialize(context);
  }

  private void initialize(Context context){
    LayoutInflater.from(context)
        .inflate(R.layout.message_attachment_camera_preview, this, true);
    ButterKnife.bind(this);

    SurfaceHolder surfaceHolder = cameraPreview.getSurface().getHolder();
    surfaceHolder.addCallback(this);
    // Push buffers are required for camera preview surfaces on older Android versions and are
    // ignored on newer ones.
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    cameraPreview.setOnClickListener(
        new OnClickListener() {
          @Override public void onClick(View v) {
            if (camera != null) {
              camera.autoFocus(MessageAttachmentCameraPreview.this);
            }
          }
        });

    expandCollapse.setOnClickListener(
        new OnClickListener() {
          @Override public void onClick(View v) {
            expanded = !expanded;
            resize(expanded);
          }
        });

    // With fewer than two cameras the switch button is hidden and gets no listener, so
    // switchCameras is only reachable on devices with a second camera.
    if (Camera.getNumberOfCameras() < 2){
      cameraSwitcher.setVisibility(GONE);
    } else {
      cameraSwitcher.setOnClickListener(
          new OnClickListener() {
            @Override public void onClick(View v) {
              switchCameras();
            }
          });
    }

    DrawableUtils.addUnBoundedRipplesToView(getContext(), expandCollapse);
    DrawableUtils.addUnBoundedRipplesToView(getContext(), cameraSwitcher);
    DrawableUtils.addUnBoundedRipplesToView(getContext(), captureButton);
    captureButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        capture();
      }
    });
  }

  private void resize(boolean expanded) {
    // Both heights are pixel sizes from dimension resources; layout params must already exist,
    // which holds once the view has been added to a parent.
    int newHeight = expanded ? getExpandedHeight() : getNormalHeight();
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.height = newHeight;
    setLayoutParams(layoutParams);
    // The preview offset is on only at the normal, shorter height.
    cameraPreview.setOffsetPreview(!expanded);

    requestLayout();
  }

  private int getNormalHeight() {
    return getResources().getDimensionPixelSize(R.dimen.message_camera_preview_height);
  }

  private int getExpandedHeight() {
    return getResources().getDimensionPixelSize(R.dimen.message_camera_preview_expanded_height);
  }

  public void show(){
    // Animates translationY from the current layout height down to 0, so the view slides up from
    // one full height below its place; with a 400 px height it starts 400 px lower.
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getLayoutParams().height, 0);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The camera opens only after the slide finishes, and always as the back camera, so each
        // show starts on the rear camera.
        acquireCamera(false);
      }
    });
    animator.start();
  }

  private void acquireCamera(boolean front){
    isFront = front;
    try {
      // The front camera is chosen only when requested and more than one camera exists; otherwise
      // the back camera is used.
      int whichCamera = isFront && Camera.getNumberOfCameras() > 1 ?
          Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
      camera = Camera.open(whichCamera);

      Camera.Size cameraSize = camera.getParameters().getPreviewSize();
      cameraPreview.setPreviewSize(cameraSize.width, cameraSize.height);
      camera.setPreviewDisplay(cameraPreview.getSurface().getHolder());

      // The orientation follows the sensor mounting angle and the display rotation.
      setCameraDisplayOrientation(whichCamera);
      camera.startPreview();
    } catch (Exception e) {
      // Failures while opening or configuring the camera are logged rather than thrown, leaving
      // the view shown without a running preview.
      Sawyer.e(TAG, e, "Error starting camera preview");
    }
  }

  private void setCameraDisplayOrientation(int cameraId) {
    Camera.CameraInfo info =
        new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    // The view's context must be an Activity, because the display rotation is read through its
    // window manager.
    int rotation = ((Activity)getContext()).getWindowManager().getDefaultDisplay()
        .getRotation();
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0: degrees = 0; break;
      case Surface.ROTATION_90: degrees = 90; break;
      case Surface.ROTATION_180: degrees = 180; break;
      case Surface.ROTATION_270: degrees = 270; break;
      default:
        throw new IllegalStateException();
    }

    int result;
    // Example: a front camera mounted at 270 with display rotation 0 gives (270+0)%360 = 270, then
    // (360-270)%360 = 90; the second step mirrors the angle because front previews are flipped
    // horizontally.
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360;
    } else {
      // Example: a back camera mounted at 90 with the display rotated 90 gives (90-90+360)%360 =
      // 0; adding 360 keeps the value non-negative before the modulo.
      result = (info.orientation - degrees + 360) % 360;
    }
    camera.setDisplayOrientation(result);
  }

  private void releaseCamera() {
    if (camera != null) {
      // Preview is stopped before release, and the field is nulled so later clicks and capture
      // callbacks skip the camera.
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  private void switchCameras(){
    // The current camera must be released before another is opened, since a camera can be held by
    // only one client at a time.
    releaseCamera();
    acquireCamera(!isFront);
  }

  private void capture(){
    if (camera == null) {
      return;
    }
    // Only the JPEG callback is supplied, with null shutter and raw callbacks. The preview stops
    // after a picture is taken, which is why processImage restarts it.
    camera.takePicture(null, null, new Camera.PictureCallback() {
      @Override public void onPictureTaken(byte[] data, Camera camera) {
        processImage(data);
      }
    });
  }

  private void processImage(byte[] data) {
    // subscribeOn moves both the rotation and the file write to an IO thread, while observeOn
    // delivers the file or the error on the main thread, where the listener and camera calls run.
    correctRotation(data)
        .flatMap(new Func1<byte[], Observable<File>>() {
          @Override
          public Observable<File> call(byte[] bytes) {
            return writeJpeg(bytes);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<File>() {
          @Override
          public void call(File file) {
            // The listener is expected to be set before a capture completes, as it is called
            // without a null check.
            listener.imageCaptured(file);
            // Preview restarts only if the camera is still held; surfaceDestroyed may have
            // released it while the image was being saved.
            if (camera != null) {
              camera.startPreview();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Sawyer.e(TAG, throwable, "Error saving captured image");
            if (camera != null) {
              camera.startPreview();
            }
          }
        });
  }

  private Observable<File> writeJpeg(final byte[] data){
    return Observable.create(new Observable.OnSubscribe<File>() {
      @Override public void call(Subscriber<? super File> subscriber) {
        File root = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES);
        File mediaStorageDir = new File(root, FOLDER_NAME);
        // mkdir creates only the RenriVik folder under the public Pictures directory.
        if (!mediaStorageDir.exists()){
          mediaStorageDir.mkdir();
        }

        // The name is "img_" plus the formatted current time, with a .jpg extension.
        String fileName = "img_" + NAME_FORMAT.format(System.currentTimeMillis()) + ".jpg";
        FileOutputStream outputStream = null;
        try {
          File file = new File(mediaStorageDir, fileName);
          outputStream = new FileOutputStream(file);
          outputStream.write(data);
          outputStream.flush();
          outputStream.close();
          subscriber.onNext(file);
        } catch (IOException e) {
          subscriber.onError(e);
        } finally {
          if (outputStream != null) {
            try {
              outputStream.close();
            } catch (IOException ignored) {
            }
          }
          subscriber.onCompleted();
        }
      }
    });
  }

  private Observable<byte[]> correctRotation(final byte[] data){
    return Observable.create(new Observable.OnSubscribe<byte[]>() {
      @Override public void call(Subscriber<? super byte[]> subscriber) {
        // The correction angle comes from the EXIF orientation stored in the JPEG bytes.
        int rawOrientation = ExifUtils.getOrientation(data);
        int angle = ExifUtils.getCorrectionAngle(rawOrientation);
        // When no rotation is needed the original bytes pass through untouched, keeping their
        // encoding and metadata.
        if (angle == 0) {
          subscriber.onNext(data);
          subscriber.onCompleted();
          return;
        }

        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Rotating by 90 or 270 swaps the dimensions, so a 4000x3000 image becomes 3000x4000; the
        // final true enables filtering during the transform.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream opStream = new ByteArrayOutputStream();
        // Re-encoding at quality 90 yields a JPEG without the source EXIF data, so the rotated
        // pixels no longer carry an orientation tag.
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, opStream);
        subscriber.onNext(opStream.toByteArray());
        subscriber.onCompleted();
      }
    });
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Releasing here frees the camera whenever the preview surface goes away, so it is not held
    // without a surface to draw on.
    releaseCamera();
  }
}
