/*
 * Shows a sliding panel that lists the device's external media-store images in a horizontal strip,
 * newest first, with a button that opens the system content chooser instead. Showing the panel
 * asks for storage permission, then refreshes the cursor through the shared CursorLoader and
 * slides the panel up by its measured strip height. Each load completion rebuilds the adapter from
 * the cursor's file paths. The first global layout records that height and then hides the panel,
 * so animateImagePickerPreviewIn is meant for use after layout. Detaching unregisters any pending
 * listener, resets the loader and closes the held cursor.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.adapters.ImagePickerAdapter;
import com.renrivik.controls.SimpleAnimatorListener;
import com.renrivik.model.AttachmentThumbnailItem;
import com.renrivik.model.ImagePickerAttachmentListener;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ImagePickerView extends RelativeLayout {

    private static final String TAG = "ImagePickerView";
    private ImagePickerAttachmentListener imagePickerAttachmentListener;
    /**
     * Set that is currently running the slide-in; a new slide-in cancels it before building its
     * own.
     */
    private AnimatorSet activeAnimator;
    /**
     * Height of the image strip in pixels, read once on the first layout and used as the starting
     * translationY of the slide-in; until that layout it is 0 and the slide-in shows no movement.
     */
    private float mHeight;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    @Inject PermissionRequestManager permissionRequestManager;
    @BindView(R.id.image_preview_recycleview) RecyclerView fileAttachmentRecycleView;
    @BindView(R.id.fab_button_attach_image) FloatingActionButton attachFab;
    @BindView(R.id.no_files_textview) TextView noImagesTextView;
    /**
     * setImagePickerAdapter reads column index 1, the DATA path, so reordering this array changes
     * what each thumbnail receives.
     */
    private String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};

    /**
     * Keeps only rows whose media type is image, dropping other files from the same table.
     */
    private String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private Uri queryUri = MediaStore.Files.getContentUri("external");
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here; sorting by DATE_ADDED descending puts the newest image first.
     */
    private CursorLoader cursorLoader = new CursorLoader(getContext(), queryUri, projection, selection, null,
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    /**
     * Latest cursor delivered by the loader; this view closes it when a different one replaces it
     * or on detach.
     */
    private Cursor cursor;
    /**
     * Listener waiting on the loader, or null once it has delivered or been unregistered.
     */
    private Loader.OnLoadCompleteListener<Cursor> loadListener;
    private FileAttachmentPreview.AttachmentSelectionListener attachmentSelectionListener;


    /**
     * Only this constructor starts a load at once; the constructors taking attributes wait until
     * the panel is animated in.
     */
    public ImagePickerView(Context context) {
        super(context);
        initialize(context, null);
        refreshCursor();
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ImagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initialize leaves the view VISIBLE so this first layout measures the strip; the listener
        // removes itself so the height is read once, and hides the view only after reading it.
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = fileAttachmentRecycleView.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setVisibility(View.GONE);
            }
        });
    }

    void initialize(Context context, AttributeSet attrs) {
        // Injection comes first so permissionRequestManager is set before use; inflating with
        // attachToRoot true makes the layout's views children of this one, which ButterKnife.bind
        // then resolves into the annotated fields.
        RenriVikApplication.getComponent(context).inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.image_picker_layout, this, true);
        ButterKnife.bind(this);

        fileAttachmentRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the listener; it is handed to each thumbnail item on the next completed load.
     */
    public void initImagePreviewPickerAdapter(ImagePickerAttachmentListener imagePickerAttachmentListener) {
        this.imagePickerAttachmentListener = imagePickerAttachmentListener;
    }

    /**
     * Walks the cursor from the first row to past the last, one item per row. Example: three image
     * rows give three items, newest first; zero rows show the no-images text. An adapter is set in
     * both cases, so old thumbnails are replaced either way.
     */
    private void setImagePickerAdapter(ImagePickerAttachmentListener imagePickerAttachmentListener) {
        List<AttachmentThumbnailItem> attachmentItem = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            attachmentItem.add(new AttachmentThumbnailItem(cursor.getString(1), imagePickerAttachmentListener));
            cursor.moveToNext();
        }

        if (attachmentItem.isEmpty()) {
            noImagesTextView.setVisibility(View.VISIBLE);
            fileAttachmentRecycleView.setAdapter(new ImagePickerAdapter(getContext(), attachmentItem));
        } else {
            noImagesTextView.setVisibility(View.GONE);
            fileAttachmentRecycleView.setAdapter(new ImagePickerAdapter(getContext(), attachmentItem));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the reset and close keeps a late delivery from reaching
        // setImagePickerAdapter with a closed cursor.
        super.onDetachedFromWindow();
        if (loadListener != null) {
            cursorLoader.unregisterListener(loadListener);
            loadListener = null;
        }
        cursorLoader.reset();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public void animateImagePickerPreviewIn() {
        // Nothing loads or slides in until permission is granted; on denial the panel stays as it
        // is.
        permissionRequestManager.requestWriteStoragePermission(new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // The load is asynchronous, so the slide can start before the new thumbnails
                // arrive.
                refreshCursor();
                if (activeAnimator != null) {
                    activeAnimator.cancel();
                }

                // Each call builds a new 250 ms set moving translationY from mHeight to 0.
                // Example: a 300 px strip starts 300 px below its resting place and rises into it.
                activeAnimator = new AnimatorSet();
                activeAnimator.setDuration(250);
                activeAnimator.setInterpolator(interpolator);

                List<Animator> animators = new ArrayList<>();
                Animator animate = ObjectAnimator.ofFloat(ImagePickerView.this, "translationY", mHeight, 0);
                animators.add(animate);
                activeAnimator.playTogether(animators);
                // Visibility becomes VISIBLE as the animation starts, since the first layout or
                // animateImagePickerPreviewOut may have left it GONE.
                activeAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        ImagePickerView.this.setVisibility(VISIBLE);
                    }
                });

                activeAnimator.start();
            }

            @Override
            public void onPermissionDenied() {
                // No op
            }
        });
    }

    /**
     * requeryCursor is captured before anything changes: if a cursor is already held, forceLoad
     * runs a fresh query, otherwise startLoading begins the first load.
     */
    private void refreshCursor(){
        boolean requeryCursor = cursor != null;
        getContext().getContentResolver().notifyChange(queryUri, null);
        // Loader allows one registered listener at a time and throws on a second. A pending
        // listener is unregistered first, and each listener unregisters after its first delivery.
        if (loadListener != null) {
            cursorLoader.unregisterListener(loadListener);
        }
        loadListener = new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
                // If the loader hands back the cursor already held, it is kept open; only a
                // different cursor closes the old one.
                if (cursor != data) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = data;
                }
                setImagePickerAdapter(imagePickerAttachmentListener);

                cursorLoader.unregisterListener(this);
                loadListener = null;
            }
        };
        cursorLoader.registerListener(0, loadListener);

        if (requeryCursor) {
            cursorLoader.forceLoad();
        } else {
            cursorLoader.startLoading();
        }
    }

    /**
     * Hides at once without animating; translationY is left as is and the next slide-in sets it
     * again.
     */
    public void animateImagePickerPreviewOut() {
        // No need to be fancy
        setVisibility(GONE);
    }

    @OnClick(R.id.fab_button_attach_image)
    public void onFabClick() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (VersionUtils.isBuildVersionKitKatOrLater()) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, getContext().getString(R.string.choose_image_from));

        // setAttachmentSelectionListener must have been called before the button is tapped; 1 is
        // the request code handed to startFileIntent, and the panel hides right after.
        attachmentSelectionListener.startFileIntent(chooserIntent, 1);
        animateImagePickerPreviewOut();
    }

    public void setAttachmentSelectionListener(FileAttachmentPreview.AttachmentSelectionListener attachmentSelectionListener) {
        this.attachmentSelectionListener = attachmentSelectionListener;
    }
}
